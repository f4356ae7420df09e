package com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params;

import org.jetbrains.annotations.NotNull;

/**
 * A clang-tidy run of a custom tasks batch: the JSON configuration, whether the IDE's own checks ({@code clion-*}) are off, and
 * whether the .clang-tidy files of the file's folders win over the configuration.
 */
public record ClangTidyConfig(@NotNull String config, boolean disableCLionChecks, boolean preferClangTidyFiles) {
  /**
   * Bean-style getters returning the same values as the record accessors config(),
   * disableCLionChecks() and preferClangTidyFiles().
   */
  public @NotNull String getConfig() {
    return config;
  }

  public boolean getDisableCLionChecks() {
    return disableCLionChecks;
  }

  public boolean getPreferClangTidyFiles() {
    return preferClangTidyFiles;
  }
}
