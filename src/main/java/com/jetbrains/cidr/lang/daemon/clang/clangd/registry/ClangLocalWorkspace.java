package com.jetbrains.cidr.lang.daemon.clang.clangd.registry;

import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

/**
 * The IDE's side of a clangd workspace: the files it told clangd about, by URL.
 */
public interface ClangLocalWorkspace {
  <T> T apply(@NotNull String url, @NotNull Function<LocalWorkspaceFile, T> function);
}
