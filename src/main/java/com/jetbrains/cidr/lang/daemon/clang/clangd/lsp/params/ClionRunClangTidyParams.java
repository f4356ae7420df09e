package com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A clang-tidy run of a custom tasks batch: its id (the version its diagnostics are published under), the JSON configuration,
 * whether the IDE's own checks are off and whether .clang-tidy files win, and the files to run it on.
 */
public class ClionRunClangTidyParams {
  private final int batchId;
  /**
   * Separate from batchId: one batch can carry several clang-tidy runs, each with its own task id.
   */
  private final int taskId;
  /**
   * Sent as given; it is not parsed or checked here.
   */
  private final @NotNull String config;
  private final boolean disableCLionChecks;
  private final boolean preferClangTidyFiles;
  private final @NotNull List<String> uris;

  /**
   * The uris list is kept as given, not copied.
   */
  public ClionRunClangTidyParams(int batchId, int taskId, @NotNull String config, boolean disableCLionChecks,
                                 boolean preferClangTidyFiles, @NotNull List<String> uris) {
    this.batchId = batchId;
    this.taskId = taskId;
    this.config = config;
    this.disableCLionChecks = disableCLionChecks;
    this.preferClangTidyFiles = preferClangTidyFiles;
    this.uris = uris;
  }

  public int getBatchId() {
    return batchId;
  }

  public int getTaskId() {
    return taskId;
  }

  public @NotNull String getConfig() {
    return config;
  }

  public boolean isDisableCLionChecks() {
    return disableCLionChecks;
  }

  public boolean isPreferClangTidyFiles() {
    return preferClangTidyFiles;
  }

  public @NotNull List<String> getUris() {
    return uris;
  }
}
