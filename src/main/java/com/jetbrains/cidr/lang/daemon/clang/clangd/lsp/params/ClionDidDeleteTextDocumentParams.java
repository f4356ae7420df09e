package com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params;

import org.eclipse.lsp4j.*;

import java.util.List;

/**
 * Tells clangd a document's file was deleted; parses of its versions up to this one are dropped.
 */
public class ClionDidDeleteTextDocumentParams {
  private TextDocumentIdentifier textDocument;
  /**
   * The same shape as ClionDidCloseTextDocumentParams. The two differ only in the message they are
   * sent as.
   */
  private int version;

  public ClionDidDeleteTextDocumentParams() {
  }

  public ClionDidDeleteTextDocumentParams(TextDocumentIdentifier textDocument, int version) {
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
