package com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params;

import org.eclipse.lsp4j.*;

import java.util.List;

/**
 * The clang-tidy configurations (JSON) a parse runs: the IDE's own checks, the user's checks, and whether .clang-tidy files win.
 */
public class ClionClangTidyConfigParams {
  /**
   * Unlike ClangTidyConfig, which has a flag to turn the IDE's checks off, this carries their
   * configuration itself, apart from the user's.
   */
  private String clionConfig;
  private String config;
  private boolean preferClangTidyFiles;

  public ClionClangTidyConfigParams() {
  }

  public ClionClangTidyConfigParams(String clionConfig, String config, boolean preferClangTidyFiles) {
    this.clionConfig = clionConfig;
    this.config = config;
    this.preferClangTidyFiles = preferClangTidyFiles;
  }

  public String getClionConfig() {
    return clionConfig;
  }

  public String getConfig() {
    return config;
  }

  public boolean isPreferClangTidyFiles() {
    return preferClangTidyFiles;
  }
}
