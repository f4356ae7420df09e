package com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params;

import org.eclipse.lsp4j.*;

import java.util.List;

/**
 * Checks whether clangd crashes on a preprocessed file.
 */
public class CLionCheckPreprocessedCaseParams {
  private String uri;

  /**
   * Leaves uri null. With no setters, only reflection can fill it afterwards.
   */
  public CLionCheckPreprocessedCaseParams() {
  }

  public CLionCheckPreprocessedCaseParams(String uri) {
    this.uri = uri;
  }

  public String getUri() {
    return uri;
  }
}
