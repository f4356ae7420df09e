/*
 * Carries the indexer settings as fixed values: three flags and one cache size, all set in the
 * constructor and only read back.
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params;

/**
 * The indexer options of the settings, as the indexer takes them.
 */
public class ClionIndexerParams {
  private final boolean useModules;
  private final boolean staticOnly;
  private final boolean optimizeIncludeGraph;
  /**
   * Stored as given; nothing here rejects a zero or negative size, so any check is left to the
   * code that builds or reads it.
   */
  private final int modulesCacheMb;

  public ClionIndexerParams(boolean useModules, boolean staticOnly, boolean optimizeIncludeGraph, int modulesCacheMb) {
    this.useModules = useModules;
    this.staticOnly = staticOnly;
    this.optimizeIncludeGraph = optimizeIncludeGraph;
    this.modulesCacheMb = modulesCacheMb;
  }

  public boolean isUseModules() {
    return useModules;
  }

  public boolean isStaticOnly() {
    return staticOnly;
  }

  public boolean isOptimizeIncludeGraph() {
    return optimizeIncludeGraph;
  }

  public int getModulesCacheMb() {
    return modulesCacheMb;
  }
}
