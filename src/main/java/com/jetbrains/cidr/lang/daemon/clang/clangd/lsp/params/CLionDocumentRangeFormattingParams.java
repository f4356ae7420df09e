/*
 * Asks clangd to format a range of a document with a given style; each field's name is its JSON
 * key, and the empty constructor serves deserialization.
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params;

import org.eclipse.lsp4j.*;

import java.util.List;

/**
 * Formats a range of a document with a clang-format style.
 */
public class CLionDocumentRangeFormattingParams {
  private TextDocumentIdentifier textDocument;
  private Range range;
  /**
   * Passed through unchanged; nothing here checks it.
   */
  private String style;

  public CLionDocumentRangeFormattingParams() {
  }

  public CLionDocumentRangeFormattingParams(TextDocumentIdentifier textDocument, Range range, String style) {
    this.textDocument = textDocument;
    this.range = range;
    this.style = style;
  }

  public TextDocumentIdentifier getTextDocument() {
    return textDocument;
  }

  public Range getRange() {
    return range;
  }

  public String getStyle() {
    return style;
  }
}
