/*
 * Tracks remote per-file state on top of the shared workspace registry. Queries read keys of each
 * RemoteWorkspaceFile through apply, while the workspace also listens for key changes to maintain
 * a set of unsaved URLs. It passes itself to each RemoteWorkspaceFileImpl it creates.
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.server;

import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.lang.daemon.clang.clangd.registry.AbstractClangWorkspace;
import com.jetbrains.cidr.lang.daemon.clang.clangd.registry.WorkspaceFile;
import com.jetbrains.cidr.lang.daemon.clang.clangd.registry.WorkspaceFileListener;

import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class ClangRemoteWorkspaceImpl extends AbstractClangWorkspace<RemoteWorkspaceFile> implements ClangRemoteWorkspace, WorkspaceFileListener {

  /**
   * A concurrent set, so onChanged can add and remove entries while getUnsavedFiles copies it.
   */
  @NotNull
  private final Set<String> myUnsavedFiles = ContainerUtil.newConcurrentSet();
  private volatile boolean myPaused;

  @Override
  @NotNull
  public Set<String> getUnsavedFiles() {
    // Returns a read-only snapshot; later saves or edits do not change it.
    return Collections.unmodifiableSet(new HashSet<>(myUnsavedFiles));
  }

  @Override
  public boolean isOpenedRemotely(@NotNull String url) {
    return apply(url, wf -> wf.getOrDefault(RemoteWorkspaceFile.IS_OPENED));
  }

  @Override
  public boolean isClosedRemotely(@NotNull String url) {
    return apply(url, wf -> !wf.getOrDefault(RemoteWorkspaceFile.IS_OPENED));
  }

  @Override
  public boolean isParsed(@NotNull String url) {
    // A file counts as parsed once its remote compilation command key is present, whatever its
    // value.
    return apply(url, wf -> wf.hasKey(RemoteWorkspaceFile.REMOTE_COMPILATION_COMMAND));
  }

  @Override
  public void setPaused(boolean paused) {
    myPaused = paused;
  }

  @NotNull
  @Override
  protected RemoteWorkspaceFile createWorkspaceFile(@NotNull String url) {
    return new RemoteWorkspaceFileImpl(url, this);
  }

  @Override
  public <T> void onChanged(@NotNull String url, @NotNull WorkspaceFile.Key<T> key, T value) {
    // Only IS_SAVED changes matter. A true value marks the file saved, while false or null marks
    // it unsaved.
    if (key == RemoteWorkspaceFile.IS_SAVED) {
      if (Objects.equals(value, true)) {
        myUnsavedFiles.remove(url);
      }
      else {
        myUnsavedFiles.add(url);
      }
    }
  }
}
