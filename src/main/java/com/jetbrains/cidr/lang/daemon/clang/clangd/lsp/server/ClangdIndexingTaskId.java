package com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.server;

/**
 * What the indexer is busy with.
 */
public enum ClangdIndexingTaskId {
  /**
   * Logs print these lower-case names as they are, e.g. "Indexing started: preprocessing".
   */
  preprocessing,
  indexing
}
