package com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params;

import org.eclipse.lsp4j.*;

import java.util.Map;

/**
 * The time clangd spent on a file's actions, by action name.
 */
public class ClionFileStats {
  private String fileName;
  /**
   * Keyed by action name, which each ClionActionStats also carries in its own name field.
   */
  private Map<String, ClionActionStats> actions;

  public ClionFileStats() {
  }

  public ClionFileStats(String fileName, Map<String, ClionActionStats> actions) {
    this.fileName = fileName;
    this.actions = actions;
  }

  public String getFileName() {
    return fileName;
  }

  public Map<String, ClionActionStats> getActions() {
    return actions;
  }
}
