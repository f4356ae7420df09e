// Stand-in for the IDE platform's RunAll: runs every action, then throws the first failure with the others suppressed in it.
package com.intellij.testFramework

import com.intellij.util.ThrowableRunnable

object RunAll {
  @JvmStatic
  @Throws(Exception::class)
  fun runAll(vararg actions: ThrowableRunnable<*>) {
    var first: Throwable? = null
    for (action in actions) {
      try {
        action.run()
      }
      catch (t: Throwable) {
        if (first == null) first = t else first.addSuppressed(t)
      }
    }
    first?.let { throw it }
  }
}
