package com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.trace;

/**
 * The direction of a traced message: sent to clangd, or come from it.
 */
public enum TraceClientServerMessageKind {
  Request,
  Response
}
