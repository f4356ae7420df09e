package com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params;

import org.eclipse.lsp4j.VersionedTextDocumentIdentifier;
import org.jetbrains.annotations.NotNull;

/**
 * Asks clangd to parse a version of an open document and publish what the parse yields.
 */
public final class ClionReparseTextDocumentParams {
  private final @NotNull VersionedTextDocumentIdentifier textDocument;
  private final @NotNull ClionWantDiagnostics wantDiagnostics;

  public ClionReparseTextDocumentParams(@NotNull VersionedTextDocumentIdentifier textDocument,
                                        @NotNull ClionWantDiagnostics wantDiagnostics) {
    this.textDocument = textDocument;
    this.wantDiagnostics = wantDiagnostics;
  }

  public @NotNull VersionedTextDocumentIdentifier getTextDocument() {
    return textDocument;
  }

  public @NotNull ClionWantDiagnostics getWantDiagnostics() {
    return wantDiagnostics;
  }
}
