/*
 * Wraps only the document identifier; the no-argument constructor leaves it null, and the other
 * constructor sets it once.
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params;

import org.eclipse.lsp4j.*;

import java.util.List;

/**
 * Asks for the inlay hints of a document.
 */
public class InlayHintsParams {
  private TextDocumentIdentifier textDocument;

  public InlayHintsParams() {
  }

  public InlayHintsParams(TextDocumentIdentifier textDocument) {
    this.textDocument = textDocument;
  }

  public TextDocumentIdentifier getTextDocument() {
    return textDocument;
  }
}
