/*
 * Holds the text of a preprocessed file as clangd returns it, null if the reply has no text.
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params;

import org.eclipse.lsp4j.*;

import java.util.List;

/**
 * A preprocessed file's text.
 */
public class CLionClangPreprocessResult {
  private String text;

  public CLionClangPreprocessResult() {
  }

  public CLionClangPreprocessResult(String text) {
    this.text = text;
  }

  public String getText() {
    return text;
  }
}
