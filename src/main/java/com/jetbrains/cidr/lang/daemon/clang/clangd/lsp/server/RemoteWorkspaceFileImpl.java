/*
 * Stores one file's per-key values in a concurrent map and reports every set to a listener along
 * with the file's URL, so the workspace learns of changes without polling.
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.server;

import com.jetbrains.cidr.lang.daemon.clang.clangd.registry.WorkspaceFileListener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RemoteWorkspaceFileImpl implements RemoteWorkspaceFile {
  private final @NotNull String myUrl;
  private final @NotNull WorkspaceFileListener myListener;
  private final @NotNull Map<Key<?>, Object> myValues = new ConcurrentHashMap<>();

  public RemoteWorkspaceFileImpl(@NotNull String url, @NotNull WorkspaceFileListener listener) {
    myUrl = url;
    myListener = listener;
  }

  @Override
  @SuppressWarnings("unchecked")
  public <T> T getOrDefault(@NotNull Key<T> key) {
    // An absent key yields the key's default; for example, IS_SAVED reads true until it is set.
    return myValues.containsKey(key) ? (T)myValues.get(key) : key.getDefault();
  }

  @Override
  public boolean hasKey(@NotNull Key<?> key) {
    return myValues.containsKey(key);
  }

  @Override
  @SuppressWarnings("unchecked")
  public <T> @Nullable T set(@NotNull Key<T> key, T value) {
    // A null value removes the key, since ConcurrentHashMap rejects nulls. After that, hasKey is
    // false and reads fall back to the default. The listener is told on every call, even when
    // nothing changed.
    T old = (T)(value != null ? myValues.put(key, value) : myValues.remove(key));
    myListener.onChanged(myUrl, key, value);
    return old;
  }
}
