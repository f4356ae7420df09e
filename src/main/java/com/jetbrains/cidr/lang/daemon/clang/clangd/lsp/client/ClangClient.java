/*
 * Extends the LSP client interface with the vendor's clangd notifications, each mapped by its
 * annotation to a JSON-RPC method in the clion/ namespace. They are notifications, so the methods
 * return nothing and clangd expects no reply.
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.client;

import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.ClionPublishDFAInputsParams;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.ClionPublishDiagnosticsParams;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.ClionPublishHighlightingsParams;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.ClionPublishTidyDiagnosticsParams;

import org.eclipse.lsp4j.jsonrpc.services.JsonNotification;
import org.eclipse.lsp4j.services.LanguageClient;

/**
 * What the vendor's clangd publishes to the IDE after parsing a document's version.
 */
public interface ClangClient extends LanguageClient {
  @JsonNotification("clion/publishDiagnostics")
  void clionPublishDiagnostics(ClionPublishDiagnosticsParams diagnostics);

  @JsonNotification("clion/publishHighlightings")
  void clionPublishHighlightings(ClionPublishHighlightingsParams highlightings);

  @JsonNotification("clion/publishDFAInputTuples")
  void clionPublishDFAInputTuples(ClionPublishDFAInputsParams input);

  /**
   * Both tidy methods take the same parameter type and differ only in the JSON method name that
   * routes to them.
   */
  @JsonNotification("clion/publishOurTidyDiagnostics")
  void clionPublishOurTidyDiagnostics(ClionPublishTidyDiagnosticsParams diagnostics);

  @JsonNotification("clion/publishTidyDiagnostics")
  void clionPublishTidyDiagnostics(ClionPublishTidyDiagnosticsParams diagnostics);

  /**
   * Clazy results reuse the general diagnostics parameters, not the tidy ones.
   */
  @JsonNotification("clion/publishClazyDiagnostics")
  void clionPublishClazyDiagnostics(ClionPublishDiagnosticsParams diagnostics);
}
