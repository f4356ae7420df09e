package com.jetbrains.cidr.lang.daemon.clang.clangd;

import java.net.URI;

import org.eclipse.lsp4j.SymbolInformation;
import org.jetbrains.annotations.NotNull;

/**
 * A declaration clangd resolved a name to: its name, where it is, and whether it is a macro's.
 */
public final class ClangSym {
  public final @NotNull String name;
  public final @NotNull SourceLocation location;
  public final boolean isMacro;

  public ClangSym(@NotNull String name, @NotNull SourceLocation location, boolean isMacro) {
    this.name = name;
    this.location = location;
    this.isMacro = isMacro;
  }

  /** The symbol clangd answered (the vendor's clangd tells no macros apart). */
  public ClangSym(@NotNull SymbolInformation symbol) {
    this(symbol.getName(),
         new SourceLocation("file://" + URI.create(symbol.getLocation().getUri()).getPath(),
                            new SourceLocation.Position(symbol.getLocation().getRange().getStart().getLine(),
                                                        symbol.getLocation().getRange().getStart().getCharacter())),
         false);
  }

  @Override
  public String toString() {
    return name + "@" + location;
  }
}
