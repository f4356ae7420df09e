package com.jetbrains.cidr.lang.daemon.clang.clangd.registry;

/**
 * A file of the IDE's side of a clangd workspace: whether it is opened at clangd.
 */
public interface LocalWorkspaceFile {
  boolean isOpened();
}
