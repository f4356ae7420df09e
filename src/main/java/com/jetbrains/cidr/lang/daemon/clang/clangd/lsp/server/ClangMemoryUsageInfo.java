package com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.server;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Memory a clangd server uses, in KB: all of it, its drafts, its unsaved files, and per file.
 */
public class ClangMemoryUsageInfo {
  /**
   * All sizes are in KB.
   */
  private final long myWorkingSet;
  private final long myDrafts;
  private final long myUnsaved;
  /**
   * Kept as given, not copied; each value is in KB like the totals.
   */
  private final @NotNull Map<String, Long> myPerFile;

  public ClangMemoryUsageInfo(long workingSet, long drafts, long unsaved, @NotNull Map<String, Long> perFile) {
    myWorkingSet = workingSet;
    myDrafts = drafts;
    myUnsaved = unsaved;
    myPerFile = perFile;
  }

  public long getWorkingSet() {
    return myWorkingSet;
  }

  public long getDrafts() {
    return myDrafts;
  }

  public long getUnsaved() {
    return myUnsaved;
  }

  public @NotNull Map<String, Long> getPerFile() {
    return myPerFile;
  }
}
