package com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params;

/**
 * Whether the indexer is indexing.
 */
public enum IndexerState {
  Idle,
  Indexing
}
