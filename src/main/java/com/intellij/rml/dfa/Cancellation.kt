package com.intellij.rml.dfa

import java.util.concurrent.CancellationException

/** Lets a running evaluation be stopped from outside: it checks [checkCancelled] between steps. */
open class Cancellation {
  /**
   * Volatile, so a cancel from another thread is seen by the evaluating one.
   */
  @Volatile
  var isCancelled: Boolean = false
    /**
     * Only cancel() sets it, and nothing resets it.
     */
    private set

  fun cancel() {
    isCancelled = true
  }

  open fun checkCancelled() {
    if (isCancelled) throw CancellationException()
  }
}
