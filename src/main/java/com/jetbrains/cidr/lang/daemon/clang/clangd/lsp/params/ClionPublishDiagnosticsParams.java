/*
 * Carries one publication of diagnostics for one version of a document, with a no-argument
 * constructor beside the full one.
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params;

import org.eclipse.lsp4j.Diagnostic;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The diagnostics a parse of a document's version yielded.
 */
public final class ClionPublishDiagnosticsParams {
  /**
   * Defaults are an empty string and an immutable empty list, so an instance built with no
   * arguments still meets the not-null marks.
   */
  private @NotNull String uri = "";
  private int version;
  private @NotNull List<Diagnostic> diagnostics = List.of();

  public ClionPublishDiagnosticsParams() {
  }

  public ClionPublishDiagnosticsParams(@NotNull String uri, int version, @NotNull List<Diagnostic> diagnostics) {
    this.uri = uri;
    this.version = version;
    this.diagnostics = diagnostics;
  }

  public @NotNull String getUri() {
    return uri;
  }

  public int getVersion() {
    return version;
  }

  public @NotNull List<Diagnostic> getDiagnostics() {
    return diagnostics;
  }
}
