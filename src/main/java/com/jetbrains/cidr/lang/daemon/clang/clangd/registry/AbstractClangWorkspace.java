package com.jetbrains.cidr.lang.daemon.clang.clangd.registry;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

/**
 * A workspace holding a file for each URL asked for, made on the first ask.
 */
public abstract class AbstractClangWorkspace<F extends WorkspaceFile> implements ClangWorkspace<F> {
  private final @NotNull Map<String, F> myFiles = new ConcurrentHashMap<>();

  @Override
  public <T> T apply(@NotNull String url, @NotNull Function<? super F, T> function) {
    // computeIfAbsent makes at most one file per URL, even under concurrent calls.
    // createWorkspaceFile must not call apply, and files are never removed.
    return function.apply(myFiles.computeIfAbsent(url, this::createWorkspaceFile));
  }

  @NotNull
  protected abstract F createWorkspaceFile(@NotNull String url);
}
