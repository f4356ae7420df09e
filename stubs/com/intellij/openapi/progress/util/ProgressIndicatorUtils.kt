// Stand-in for the IDE platform's ProgressIndicatorUtils: a computation on a pooled thread, waited for at most a timeout; a read
// action that no write action here ever cancels.
package com.intellij.openapi.progress.util

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.util.Computable
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

object ProgressIndicatorUtils {
  /** The computed value, or null when [timeoutMs] ran out first (the computation is then cancelled). */
  @JvmStatic
  fun <T> withTimeout(timeoutMs: Long, computation: Computable<T>): T? {
    val future = CompletableFuture.supplyAsync { computation.compute() }
    return try {
      future.get(timeoutMs, TimeUnit.MILLISECONDS)
    }
    catch (e: TimeoutException) {
      // CompletableFuture never interrupts, so the computation keeps running; the platform cancels
      // it.
      future.cancel(true)
      null
    }
  }

  /** Runs [action] in a read action; false had a pending write action cancelled it (none does here). */
  @JvmStatic
  fun runInReadActionWithWriteActionPriority(action: Runnable): Boolean {
    ApplicationManager.getApplication().runReadAction(action)
    return true
  }

  /** Waits until the pending write actions have run: there are none here. */
  @JvmStatic
  fun yieldToPendingWriteActions() {}
}
