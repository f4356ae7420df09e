package com.jetbrains.cidr.lang.daemon.clang.clangd.registry;

import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

/**
 * Files of one side of a clangd workspace, by URL, each with the values of its keys.
 */
public interface ClangWorkspace<F extends WorkspaceFile> {
  <T> T apply(@NotNull String url, @NotNull Function<? super F, T> function);
}
