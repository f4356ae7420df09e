package com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Clazy tasks of a custom tasks batch: the files to run them on.
 */
public class ClionRunClazyParams {
  private final int batchId;
  private final @NotNull List<String> uris;

  /**
   * The list is kept as given, not copied, so changing it after construction changes what gets
   * sent.
   */
  public ClionRunClazyParams(int batchId, @NotNull List<String> uris) {
    this.batchId = batchId;
    this.uris = uris;
  }

  public int getBatchId() {
    return batchId;
  }

  public @NotNull List<String> getUris() {
    return uris;
  }
}
