package com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params;

import org.eclipse.lsp4j.*;

import java.util.List;

/**
 * How much memory clangd uses, in bytes: in all, and by its parts (name to bytes).
 */
public class ClionMemoryUsageInfo {
  private long total;
  /**
   * The values are boxed Longs and may be null. The total is a primitive and defaults to 0.
   */
  private java.util.Map<String, Long> parts;

  public ClionMemoryUsageInfo() {
  }

  public ClionMemoryUsageInfo(long total, java.util.Map<String, Long> parts) {
    this.total = total;
    this.parts = parts;
  }

  public long getTotal() {
    return total;
  }

  public java.util.Map<String, Long> getParts() {
    return parts;
  }
}
