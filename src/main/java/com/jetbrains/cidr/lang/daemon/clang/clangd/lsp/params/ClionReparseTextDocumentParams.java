package com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params;

import org.eclipse.lsp4j.VersionedTextDocumentIdentifier;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Asks clangd to parse a version of an open document and publish what the parse yields: diagnostics as
 * {@link ClionWantDiagnostics} says, and the DFA input, Clazy and clang-tidy results for the options given.
 */
public final class ClionReparseTextDocumentParams {
  /**
   * The version here names which parse the published results belong to.
   */
  private final @NotNull VersionedTextDocumentIdentifier textDocument;
  /**
   * An int code with the values ClionWantDiagnostics gives it.
   */
  private final int wantDiagnostics;
  /**
   * The field name is also its JSON key, so renaming it, case included, changes what clangd
   * receives. Any of the three option sets may be null.
   */
  private final @Nullable ClionClangDFAConfigParams DFAOptions;
  private final @Nullable CLionClazyConfigParams clazyOptions;
  private final @Nullable ClionClangTidyConfigParams clangTidyOptions;

  public ClionReparseTextDocumentParams(@NotNull VersionedTextDocumentIdentifier textDocument, int wantDiagnostics,
                                        @Nullable ClionClangDFAConfigParams DFAOptions, @Nullable CLionClazyConfigParams clazyOptions,
                                        @Nullable ClionClangTidyConfigParams clangTidyOptions) {
    this.textDocument = textDocument;
    this.wantDiagnostics = wantDiagnostics;
    this.DFAOptions = DFAOptions;
    this.clazyOptions = clazyOptions;
    this.clangTidyOptions = clangTidyOptions;
  }

  public @NotNull VersionedTextDocumentIdentifier getTextDocument() {
    return textDocument;
  }

  public int getWantDiagnostics() {
    return wantDiagnostics;
  }

  public @Nullable ClionClangDFAConfigParams getDFAOptions() {
    return DFAOptions;
  }

  public @Nullable CLionClazyConfigParams getClazyOptions() {
    return clazyOptions;
  }

  public @Nullable ClionClangTidyConfigParams getClangTidyOptions() {
    return clangTidyOptions;
  }
}
