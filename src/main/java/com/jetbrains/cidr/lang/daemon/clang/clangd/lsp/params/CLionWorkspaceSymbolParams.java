package com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params;

import org.eclipse.lsp4j.*;

import java.util.List;

/**
 * Looks for the project's symbols matching a query, the IDE's own only or all.
 */
public class CLionWorkspaceSymbolParams {
  private String query;
  /**
   * Defaults to false, meaning all symbols, when built by the no-argument constructor.
   */
  private boolean onlyCLion;

  public CLionWorkspaceSymbolParams() {
  }

  public CLionWorkspaceSymbolParams(String query, boolean onlyCLion) {
    this.query = query;
    this.onlyCLion = onlyCLion;
  }

  public String getQuery() {
    return query;
  }

  public boolean isOnlyCLion() {
    return onlyCLion;
  }
}
