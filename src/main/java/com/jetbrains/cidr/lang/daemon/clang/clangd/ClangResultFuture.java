package com.jetbrains.cidr.lang.daemon.clang.clangd;

import java.util.concurrent.CompletableFuture;

import org.jetbrains.annotations.NotNull;

/**
 * The future of a clangd request's result, taken over from its {@link ClangResult}: whoever takes it releases it when done,
 * which cancels the request if its answer has not come.
 */
public final class ClangResultFuture<T> {
  /**
   * The future is shared with the ClangResult it came from, not copied. Cancelling one side is
   * seen by the other.
   */
  private final @NotNull CompletableFuture<T> myFuture;
  private final @NotNull Runnable myCancel;

  public ClangResultFuture(@NotNull CompletableFuture<T> future, @NotNull Runnable cancel) {
    myFuture = future;
    myCancel = cancel;
  }

  public @NotNull CompletableFuture<T> asFuture() {
    return myFuture;
  }

  /**
   * A future that is already done leaves the request alone. Releasing twice before completion runs
   * the cancel action twice.
   */
  public void release() {
    if (!myFuture.isDone()) myCancel.run();
  }
}
