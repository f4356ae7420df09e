package com.jetbrains.cidr.lang.daemon.clang.clangd;

import org.jetbrains.annotations.NotNull;

/**
 * Takes the result of a request to clangd.
 */
public interface ClangResultConsumer<T, E extends Throwable> {
  /**
   * E lets a consumer throw its own checked exception through consume, with no wrapping.
   */
  void consume(@NotNull ClangResult<T> result) throws E;
}
