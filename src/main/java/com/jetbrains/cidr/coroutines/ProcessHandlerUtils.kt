package com.jetbrains.cidr.coroutines

import com.intellij.execution.process.ProcessHandler
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Runs [block], waiting in parallel for this ProcessHandler to terminate.
 * If the block fails or the coroutine is cancelled, the process is destroyed.
 */
suspend inline fun <T> ProcessHandler.waitWithCancel(crossinline block: suspend () -> T): T {
  return coroutineScope {
    // UNDISPATCHED lets the watcher reach awaitCancellation before block starts, so any
    // cancellation from then on destroys the process.
    val waitForMakeJob = launch(start = CoroutineStart.UNDISPATCHED) {
      try {
        awaitCancellation()
      }
      catch (e: Throwable) {
        // NonCancellable lets destroyProcess run even though this coroutine is already cancelled.
        withContext(NonCancellable + Dispatchers.IO) { destroyProcess() }
        throw e
      }
    }
    try {
      block().also {
        // The result is returned only after the process has terminated.
        coroutineScope {
          launch {
            withContext(Dispatchers.IO) {
              waitFor()
            }
          }
        }
        waitForMakeJob.cancel()
      }
    }
    catch (e: Throwable) {
      waitForMakeJob.cancel()
      throw e
    }
  }
}
