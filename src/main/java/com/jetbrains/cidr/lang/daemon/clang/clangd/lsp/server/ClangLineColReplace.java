package com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.server;

import org.jetbrains.annotations.NotNull;

/**
 * One edit of a formatting answer: the text that replaces a range of the document.
 */
public final class ClangLineColReplace {
  /**
   * Holds zero-based line and column pairs, not offsets; resolve them against the document the
   * edit applies to.
   */
  private final @NotNull ClangLineColRange myRange;
  private final @NotNull String myReplace;

  public ClangLineColReplace(@NotNull ClangLineColRange range, @NotNull String replace) {
    myRange = range;
    myReplace = replace;
  }

  public @NotNull ClangLineColRange getRange() {
    return myRange;
  }

  public @NotNull String getReplace() {
    return myReplace;
  }
}
