package com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params;

import org.eclipse.lsp4j.*;

import java.util.List;

/**
 * The time clangd spent on one action of a file: the last run, all runs, and how many.
 */
public class ClionActionStats {
  private String name;
  private long lastTimeMs;
  private long totalTimeMs;
  /**
   * The mean time per run is totalTimeMs / counter, e.g. 900 / 3 = 300 ms. Check for a counter of
   * 0 before dividing.
   */
  private int counter;

  public ClionActionStats() {
  }

  public ClionActionStats(String name, long lastTimeMs, long totalTimeMs, int counter) {
    this.name = name;
    this.lastTimeMs = lastTimeMs;
    this.totalTimeMs = totalTimeMs;
    this.counter = counter;
  }

  public String getName() {
    return name;
  }

  public long getLastTimeMs() {
    return lastTimeMs;
  }

  public long getTotalTimeMs() {
    return totalTimeMs;
  }

  public int getCounter() {
    return counter;
  }
}
