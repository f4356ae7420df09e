package com.jetbrains.cidr.lang.daemon.clang.clangd.lsp;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * The facade the clangd indexer asks the IDE through.
 */
public final class ClangIndexerIdeFacadeImpl extends ClangIdeFacadeImpl {
  public ClangIndexerIdeFacadeImpl(@NotNull @NonNls String descriptor) {
    super(descriptor);
  }
}
