/*
 * Every operation goes through the one wrapped future: waiting on it, cancelling it and handing it
 * over. The name only labels error messages.
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A result over a future; cancelling it cancels the future and runs the given cancel action.
 */
public class ClangResultImpl<T> implements ClangResult<T> {
  private final @NonNls @NotNull String myName;
  private final @NotNull CompletableFuture<T> myFuture;
  private final @NotNull Runnable myOnCancel;

  public ClangResultImpl(@NonNls @NotNull String name, @NotNull CompletableFuture<T> future, @NotNull Runnable onCancel) {
    myName = name;
    myFuture = future;
    myOnCancel = onCancel;
  }

  @Override
  public @Nullable T waitForResult(long timeoutMs) throws ExecutionException {
    try {
      // Failures of the future itself already arrive from get as ExecutionException. A cancelled
      // future throws the unchecked CancellationException.
      return myFuture.get(timeoutMs, TimeUnit.MILLISECONDS);
    }
    catch (InterruptedException | TimeoutException e) {
      // A timeout or an interrupt is reported as a failure too. For example, waitForResult(0) on a
      // pending future named "complete" throws "complete: no result".
      throw new ExecutionException(myName + ": no result", e);
    }
  }

  @Override
  public @NotNull ClangResultFuture<T> iWillNotForgetToCancelTheFuture() {
    // The handed-over future's release calls cancel only while the future is still pending.
    return new ClangResultFuture<>(myFuture, this::cancel);
  }

  @Override
  public void cancel() {
    myFuture.cancel(false);
    // The extra action runs on every cancel, even when the future had already completed.
    myOnCancel.run();
  }
}
