package com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params;

import org.eclipse.lsp4j.*;

import java.util.List;

/**
 * The time clangd spent on a file's actions.
 */
public class ClionFileStats {
  private String fileName;
  private List<ClionActionStats> actions;

  public ClionFileStats() {
  }

  public ClionFileStats(String fileName, List<ClionActionStats> actions) {
    this.fileName = fileName;
    this.actions = actions;
  }

  public String getFileName() {
    return fileName;
  }

  public List<ClionActionStats> getActions() {
    return actions;
  }
}
