package com.jetbrains.cidr.lang.daemon.clang.clangd.lsp;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * The facade the main clangd asks the IDE through.
 */
public final class AdvancedClangIdeFacadeImpl extends ClangIdeFacadeImpl {
  public AdvancedClangIdeFacadeImpl(@NotNull @NonNls String descriptor) {
    super(descriptor);
  }
}
