package com.jetbrains.cidr.lang.daemon.clang.clangd;

import java.util.concurrent.ExecutionException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The result of a request to clangd, to wait for.
 */
public interface ClangResult<T> {
  /**
   * A null return is a normal answer, not a failure. Waiting that ends without a result surfaces
   * as ExecutionException.
   */
  @Nullable
  T waitForResult(long timeoutMs) throws ExecutionException;

  @Nullable
  default T waitForResult() throws ExecutionException {
    // Long.MAX_VALUE milliseconds is so long that this call in effect waits with no limit.
    return waitForResult(Long.MAX_VALUE);
  }

  /**
   * Cancelling gives up the request. A result nobody waits for any more should be cancelled.
   */
  void cancel();

  /** Hands the result's future over to the caller, who releases it when done. */
  @NotNull
  ClangResultFuture<T> iWillNotForgetToCancelTheFuture();
}
