package com.jetbrains.cidr.lang.daemon.clang;

import org.jetbrains.annotations.NotNull;

/**
 * clangd gave no answer to a request in the time waited for it.
 */
public class ClangResponseTimeoutException extends RuntimeException {
  /**
   * Unchecked, so it passes through futures and lambdas without being declared. The cause keeps
   * what the wait failed with.
   */
  public ClangResponseTimeoutException(@NotNull String message, @NotNull Throwable cause) {
    super(message, cause);
  }
}
