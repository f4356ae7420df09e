package com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params;

import org.eclipse.lsp4j.*;

import java.util.List;

/**
 * Closes a document at clangd; parses of its versions up to this one are dropped.
 */
public class ClionDidCloseTextDocumentParams {
  private TextDocumentIdentifier textDocument;
  /**
   * The standard didClose has no version. This one marks which parses, up to this version, are
   * dropped.
   */
  private int version;

  public ClionDidCloseTextDocumentParams() {
  }

  public ClionDidCloseTextDocumentParams(TextDocumentIdentifier textDocument, int version) {
    this.textDocument = textDocument;
    this.version = version;
  }

  public TextDocumentIdentifier getTextDocument() {
    return textDocument;
  }

  public int getVersion() {
    return version;
  }
}
