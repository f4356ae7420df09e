package com.jetbrains.cidr.lang.daemon.clang.clangd.registry;

import org.jetbrains.annotations.NotNull;

/**
 * Told each value set on a workspace file.
 */
public interface WorkspaceFileListener {
  <T> void onChanged(@NotNull String url, @NotNull WorkspaceFile.Key<T> key, T value);
}
