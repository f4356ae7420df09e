/*
 * Forwards the document lifecycle calls (open, change, close, save) and the two formatting
 * requests to a wrapped service, so subclasses can watch them and still reach the delegate through
 * super.
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.server;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.eclipse.lsp4j.DidChangeTextDocumentParams;
import org.eclipse.lsp4j.DidCloseTextDocumentParams;
import org.eclipse.lsp4j.DidOpenTextDocumentParams;
import org.eclipse.lsp4j.DidSaveTextDocumentParams;
import org.eclipse.lsp4j.DocumentOnTypeFormattingParams;
import org.eclipse.lsp4j.DocumentRangeFormattingParams;
import org.eclipse.lsp4j.TextEdit;
import org.eclipse.lsp4j.services.TextDocumentService;
import org.jetbrains.annotations.NotNull;

/**
 * A {@link TextDocumentService} passing the calls the clangd service makes to another one; subclasses override the calls they watch.
 */
public class TextDocumentServiceAdapter implements TextDocumentService {
  /**
   * Any TextDocumentService method not overridden in this class runs the interface's default body
   * rather than reaching the delegate.
   */
  protected final @NotNull TextDocumentService myDelegate;

  public TextDocumentServiceAdapter(@NotNull TextDocumentService delegate) {
    myDelegate = delegate;
  }

  /**
   * Notifications pass through at once, in the order the caller makes them; no buffering or
   * reordering is added.
   */
  @Override
  public void didOpen(DidOpenTextDocumentParams params) {
    myDelegate.didOpen(params);
  }

  @Override
  public void didChange(DidChangeTextDocumentParams params) {
    myDelegate.didChange(params);
  }

  @Override
  public void didClose(DidCloseTextDocumentParams params) {
    myDelegate.didClose(params);
  }

  @Override
  public void didSave(DidSaveTextDocumentParams params) {
    myDelegate.didSave(params);
  }

  /**
   * Returns the delegate's future itself, so completion and cancellation act on its request.
   */
  @Override
  public CompletableFuture<List<? extends TextEdit>> rangeFormatting(DocumentRangeFormattingParams params) {
    return myDelegate.rangeFormatting(params);
  }

  @Override
  public CompletableFuture<List<? extends TextEdit>> onTypeFormatting(DocumentOnTypeFormattingParams params) {
    return myDelegate.onTypeFormatting(params);
  }
}
