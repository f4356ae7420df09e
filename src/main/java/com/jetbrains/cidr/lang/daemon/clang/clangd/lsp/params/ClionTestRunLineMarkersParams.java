package com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params;

import java.util.List;

import org.eclipse.lsp4j.TextDocumentIdentifier;
import org.jetbrains.annotations.NotNull;

/**
 * Asks the vendor's clangd for the tests of a document, of the frameworks named ("google", "boost", "doctest", "catch").
 */
public final class ClionTestRunLineMarkersParams {
  /**
   * Names the document by URI only; no version is sent with it.
   */
  private final @NotNull TextDocumentIdentifier textDocument;
  /**
   * Kept as given, not copied, and sent as the framework filter.
   */
  private final @NotNull List<String> frameworks;

  public ClionTestRunLineMarkersParams(@NotNull TextDocumentIdentifier textDocument, @NotNull List<String> frameworks) {
    this.textDocument = textDocument;
    this.frameworks = frameworks;
  }

  public @NotNull TextDocumentIdentifier getTextDocument() {
    return textDocument;
  }

  public @NotNull List<String> getFrameworks() {
    return frameworks;
  }
}
