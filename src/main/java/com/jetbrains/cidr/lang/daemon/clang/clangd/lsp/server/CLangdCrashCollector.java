package com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.server;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Counts clangd's crashes: all, those in clang-tidy and those in name hints.
 */
public enum CLangdCrashCollector {
  TOTAL, TIDY, NAME_HINTS;

  /**
   * One counter per constant, shared by the whole JVM and updated atomically across threads;
   * nothing here resets it.
   */
  private final AtomicInteger myCount = new AtomicInteger();

  public void log() {
    myCount.incrementAndGet();
  }

  public int getCount() {
    return myCount.get();
  }
}
