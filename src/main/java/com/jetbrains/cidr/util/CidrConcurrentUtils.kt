@file:JvmName("CidrConcurrentUtilsKt")

package com.jetbrains.cidr.util

import com.intellij.openapi.progress.ProcessCanceledException
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

private const val STEP_MS = 10L

/** Waits up to [timeoutMs] for the future, giving up with [TimeoutException]; a cancelled future ends the wait with [ProcessCanceledException]. */
@Throws(ExecutionException::class, TimeoutException::class)
fun <T> waitCancelAware(future: Future<T>, timeoutMs: Long, name: String): T {
  val now = System.currentTimeMillis()
  // Caps the deadline at Long.MAX_VALUE so a huge timeout cannot overflow now + timeoutMs into the
  // past and fail at once.
  val deadline = if (timeoutMs > Long.MAX_VALUE - now) Long.MAX_VALUE else now + timeoutMs
  while (true) {
    if (future.isCancelled) throw ProcessCanceledException()
    try {
      // Waits in 10 ms slices so the deadline and cancellation are rechecked; the wait may overrun
      // the timeout by up to one slice.
      return future.get(STEP_MS, TimeUnit.MILLISECONDS)
    }
    catch (e: TimeoutException) {
      if (System.currentTimeMillis() >= deadline) throw TimeoutException("$name: no answer in $timeoutMs ms")
    }
    catch (e: InterruptedException) {
      // Interruption and cancellation both end the wait as ProcessCanceledException, never as a
      // timeout.
      throw ProcessCanceledException()
    }
    catch (e: CancellationException) {
      throw ProcessCanceledException()
    }
  }
}

/** Waits for the future as [waitCancelAware] does, with no time limit. */
@Throws(ExecutionException::class)
fun <T> waitCancelAware(future: Future<T>, name: String): T = waitCancelAware(future, Long.MAX_VALUE / 2, name)

/** Waits for the future as [waitCancelAware] does, with no time limit (there are no write actions to give way to here). */
@Throws(ExecutionException::class)
fun <T> waitCancelAndWriteActionAware(future: Future<T>, name: String): T = waitCancelAware(future, Long.MAX_VALUE / 2, name)

@Throws(ExecutionException::class, TimeoutException::class)
fun <T> waitCancelAndWriteActionAware(future: Future<T>, timeoutMs: Long, name: String): T = waitCancelAware(future, timeoutMs, name)
