package com.jetbrains.cidr.lang.daemon.clang.clangd.registry;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The files as a clangd server holds them: the URLs of those it holds unsaved, and whether it is paused.
 */
public interface ClangRemoteWorkspace {
  @NotNull
  Set<String> getUnsavedFiles();

  void setPaused(boolean paused);
}
