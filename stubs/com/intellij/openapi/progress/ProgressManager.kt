// Stand-in for the IDE platform's ProgressManager: cancellation of the running computation, by interrupting its thread or by
// cancelling the progress indicator it runs under (the thread's current one).
package com.intellij.openapi.progress

import java.util.concurrent.CancellationException

object ProgressManager {
  private val current = ThreadLocal<ProgressIndicator?>()

  val progressIndicator: ProgressIndicator? get() = current.get()

  @JvmStatic
  fun getInstance(): ProgressManager = this

  fun runProcess(process: Runnable, indicator: ProgressIndicator?) = executeProcessUnderProgress(process, indicator)

  fun executeProcessUnderProgress(process: Runnable, indicator: ProgressIndicator?) {
    val old = current.get()
    current.set(indicator)
    try {
      process.run()
    }
    finally {
      current.set(old)
    }
  }

  @JvmStatic
  fun checkCanceled() {
    // Interruption counts as cancellation here; the platform's checkCanceled ignores it.
    if (Thread.currentThread().isInterrupted) throw CancellationException("interrupted")
    if (current.get()?.isCanceled() == true) throw ProcessCanceledException()
  }
}
