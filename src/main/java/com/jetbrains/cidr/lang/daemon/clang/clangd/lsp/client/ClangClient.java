package com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.client;

import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.ClionPublishDFAInputsParams;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.ClionPublishDiagnosticsParams;

import org.eclipse.lsp4j.jsonrpc.services.JsonNotification;
import org.eclipse.lsp4j.services.LanguageClient;

/**
 * What the vendor's clangd publishes to the IDE after parsing a document's version.
 */
public interface ClangClient extends LanguageClient {
  @JsonNotification("clion/publishDiagnostics")
  void clionPublishDiagnostics(ClionPublishDiagnosticsParams diagnostics);

  @JsonNotification("clion/publishDFAInputTuples")
  void clionPublishDFAInputTuples(ClionPublishDFAInputsParams input);
}
