// Stand-in for the IDE platform's ThrowableRunnable: an action that may throw.
package com.intellij.util

fun interface ThrowableRunnable<E : Throwable?> {
  @Throws(Throwable::class)
  fun run()
}
