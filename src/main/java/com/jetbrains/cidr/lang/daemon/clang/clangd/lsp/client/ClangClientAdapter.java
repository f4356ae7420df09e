/*
 * Forwards every call of the clangd client interface, the vendor's notifications and the standard
 * LSP ones alike, to the wrapped delegate unchanged, returning its results as they are. A subclass
 * overrides only the calls it wants to watch or alter, and can still pass them on through the
 * delegate field.
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.client;

import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.ClionPublishDFAInputsParams;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.ClionPublishDiagnosticsParams;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.ClionPublishHighlightingsParams;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.ClionPublishTidyDiagnosticsParams;

import java.util.concurrent.CompletableFuture;

import org.eclipse.lsp4j.MessageActionItem;
import org.eclipse.lsp4j.MessageParams;
import org.eclipse.lsp4j.ProgressParams;
import org.eclipse.lsp4j.PublishDiagnosticsParams;
import org.eclipse.lsp4j.ShowMessageRequestParams;
import org.eclipse.lsp4j.WorkDoneProgressCreateParams;
import org.jetbrains.annotations.NotNull;

/**
 * A {@link ClangClient} passing everything clangd publishes to another one; subclasses override what they watch.
 */
public class ClangClientAdapter implements ClangClient {
  /**
   * Protected so subclass overrides can forward after acting; set once and never replaced.
   */
  protected final @NotNull ClangClient myDelegate;

  public ClangClientAdapter(@NotNull ClangClient delegate) {
    myDelegate = delegate;
  }

  /**
   * Each vendor notification goes to the delegate's method of the same name with the same
   * parameters.
   */
  @Override
  public void clionPublishDiagnostics(ClionPublishDiagnosticsParams diagnostics) {
    myDelegate.clionPublishDiagnostics(diagnostics);
  }

  @Override
  public void clionPublishHighlightings(ClionPublishHighlightingsParams highlightings) {
    myDelegate.clionPublishHighlightings(highlightings);
  }

  @Override
  public void clionPublishDFAInputTuples(ClionPublishDFAInputsParams input) {
    myDelegate.clionPublishDFAInputTuples(input);
  }

  @Override
  public void clionPublishOurTidyDiagnostics(ClionPublishTidyDiagnosticsParams diagnostics) {
    myDelegate.clionPublishOurTidyDiagnostics(diagnostics);
  }

  @Override
  public void clionPublishTidyDiagnostics(ClionPublishTidyDiagnosticsParams diagnostics) {
    myDelegate.clionPublishTidyDiagnostics(diagnostics);
  }

  @Override
  public void clionPublishClazyDiagnostics(ClionPublishDiagnosticsParams diagnostics) {
    myDelegate.clionPublishClazyDiagnostics(diagnostics);
  }

  /**
   * LanguageClient's own methods are forwarded too, so wrapping a client loses none of the
   * standard traffic.
   */
  @Override
  public void telemetryEvent(Object object) {
    myDelegate.telemetryEvent(object);
  }

  @Override
  public void publishDiagnostics(PublishDiagnosticsParams diagnostics) {
    myDelegate.publishDiagnostics(diagnostics);
  }

  @Override
  public void showMessage(MessageParams messageParams) {
    myDelegate.showMessage(messageParams);
  }

  @Override
  public CompletableFuture<MessageActionItem> showMessageRequest(ShowMessageRequestParams requestParams) {
    // The delegate's future itself is returned, so its answer or its failure reaches the server
    // unchanged.
    return myDelegate.showMessageRequest(requestParams);
  }

  @Override
  public void logMessage(MessageParams message) {
    myDelegate.logMessage(message);
  }

  @Override
  public CompletableFuture<Void> createProgress(WorkDoneProgressCreateParams params) {
    // The same holds for progress creation: completion is whatever the delegate's future does.
    return myDelegate.createProgress(params);
  }

  @Override
  public void notifyProgress(ProgressParams params) {
    myDelegate.notifyProgress(params);
  }
}
