// Stand-in for the IDE platform's ProgressManager: cancellation of the running computation, by interrupting its thread.
package com.intellij.openapi.progress

import java.util.concurrent.CancellationException

object ProgressManager {
  @JvmStatic
  fun checkCanceled() {
    if (Thread.currentThread().isInterrupted) throw CancellationException("interrupted")
  }
}
