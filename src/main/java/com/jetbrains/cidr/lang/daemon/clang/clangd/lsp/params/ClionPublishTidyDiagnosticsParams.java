/*
 * Carries clang-tidy diagnostics for one version of a document, in the same shape as the plain
 * diagnostics holder: uri, version and list.
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params;

import org.eclipse.lsp4j.*;

import java.util.List;

/**
 * The clang-tidy diagnostics a parse of a document's version yielded.
 */
public class ClionPublishTidyDiagnosticsParams {
  private String uri;
  private int version;
  private List<Diagnostic> diagnostics;

  /**
   * The fields stay null and the version 0 here, so callers of the getters must allow for nulls.
   */
  public ClionPublishTidyDiagnosticsParams() {
  }

  public ClionPublishTidyDiagnosticsParams(String uri, int version, List<Diagnostic> diagnostics) {
    this.uri = uri;
    this.version = version;
    this.diagnostics = diagnostics;
  }

  public String getUri() {
    return uri;
  }

  public int getVersion() {
    return version;
  }

  public List<Diagnostic> getDiagnostics() {
    return diagnostics;
  }
}
