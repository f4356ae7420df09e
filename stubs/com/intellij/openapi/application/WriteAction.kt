// Stand-in for the IDE platform's WriteAction: the host has one thread model, so a write action runs at once in the calling thread.
package com.intellij.openapi.application

import com.intellij.util.ThrowableRunnable

object WriteAction {
  @JvmStatic
  @Throws(Throwable::class)
  fun <E : Throwable> runAndWait(action: ThrowableRunnable<E>) = action.run()

  /** Runs [action] at once (a write action in the platform). */
  @JvmStatic
  fun <E : Throwable> run(action: ThrowableRunnable<E>) = action.run()
}
