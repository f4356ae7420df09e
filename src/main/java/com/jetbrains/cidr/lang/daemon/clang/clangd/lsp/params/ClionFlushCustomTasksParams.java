/*
 * Carries a custom tasks batch id and a drop flag, both fixed at construction and read back
 * through getters.
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params;

public class ClionFlushCustomTasksParams {
  private final int batchId;
  private final boolean drop;

  public ClionFlushCustomTasksParams(int batchId, boolean drop) {
    this.batchId = batchId;
    this.drop = drop;
  }

  public int getBatchId() {
    return batchId;
  }

  public boolean isDrop() {
    return drop;
  }
}
