/*
 * Declares a workspace view of files mirrored to a remote clangd: which files are unsaved, opened,
 * closed or parsed there, plus a pause switch.
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.server;

import com.jetbrains.cidr.lang.daemon.clang.clangd.registry.ClangWorkspace;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public interface ClangRemoteWorkspace extends ClangWorkspace<RemoteWorkspaceFile> {

  @NotNull
  Set<String> getUnsavedFiles();

  boolean isOpenedRemotely(@NotNull String url);

  boolean isClosedRemotely(@NotNull String url);

  boolean isParsed(@NotNull String url);

  void setPaused(boolean paused);
}
