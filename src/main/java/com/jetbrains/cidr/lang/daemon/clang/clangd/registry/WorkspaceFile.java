package com.jetbrains.cidr.lang.daemon.clang.clangd.registry;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A file of a clangd workspace: the values set for its keys.
 */
public interface WorkspaceFile {
  /** The key's value, or its default while unset. */
  <T> T getOrDefault(@NotNull Key<T> key);

  /**
   * False while unset, even though getOrDefault still gives the default then.
   */
  boolean hasKey(@NotNull Key<?> key);

  /** Sets the key's value and tells the workspace's listener; gives the value it had. */
  <T> @Nullable T set(@NotNull Key<T> key, T value);

  /**
   * Keys have no equals or hashCode and so match by identity. Use one shared constant; two keys
   * with the same name are different keys.
   */
  final class Key<T> {
    private final @NonNls @NotNull String myName;
    private final T myDefault;

    public Key(@NonNls @NotNull String name, T defaultValue) {
      myName = name;
      myDefault = defaultValue;
    }

    public T getDefault() {
      return myDefault;
    }

    @Override
    public String toString() {
      return myName;
    }
  }
}
