package com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.server;

import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.ClionReparseTextDocumentParams;

import org.eclipse.lsp4j.jsonrpc.services.JsonNotification;
import org.eclipse.lsp4j.services.LanguageServer;

/**
 * The vendor's clangd: a language server that also takes the methods below.
 */
public interface ClangServer extends LanguageServer {
  @JsonNotification("clion/reparse")
  void clionReparse(ClionReparseTextDocumentParams params);
}
