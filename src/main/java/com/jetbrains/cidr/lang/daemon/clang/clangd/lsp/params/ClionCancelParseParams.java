/*
 * Names a document by URI and version so clangd can cancel parsing of that version only; the
 * fields match the JSON keys.
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params;

import org.eclipse.lsp4j.*;

import java.util.List;

/**
 * Cancels the parse of a document's version.
 */
public class ClionCancelParseParams {
  private String uri;
  private int version;

  public ClionCancelParseParams() {
  }

  public ClionCancelParseParams(String uri, int version) {
    this.uri = uri;
    this.version = version;
  }

  public String getUri() {
    return uri;
  }

  public int getVersion() {
    return version;
  }
}
