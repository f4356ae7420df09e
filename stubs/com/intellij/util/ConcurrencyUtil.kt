// Stand-in for the IDE platform's ConcurrencyUtil (the members the plug-in calls).
package com.intellij.util

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object ConcurrencyUtil {
  /** A single daemon thread of that name running the tasks in order. */
  @JvmStatic
  fun newSingleThreadExecutor(name: String): ExecutorService =
    Executors.newSingleThreadExecutor { Thread(it, name).apply { isDaemon = true } }
}
