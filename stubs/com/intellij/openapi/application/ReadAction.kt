// Stand-in for the IDE platform's ReadAction: the host has no write lock to wait for, so the computation runs at once.
package com.intellij.openapi.application

import com.intellij.openapi.util.ThrowableComputable
import com.intellij.util.ThrowableRunnable

object ReadAction {
  @JvmStatic
  fun <E : Throwable?> run(action: ThrowableRunnable<E>) = action.run()

  @JvmStatic
  fun <T, E : Throwable?> compute(action: ThrowableComputable<T, E>): T = action.compute()

  @JvmStatic
  fun <T, E : Throwable?> computeCancellable(action: ThrowableComputable<T, E>): T = action.compute()

  @JvmStatic
  fun <T> nonBlocking(computation: java.util.concurrent.Callable<T>): NonBlockingReadAction<T> = NonBlockingReadAction(computation)
}
