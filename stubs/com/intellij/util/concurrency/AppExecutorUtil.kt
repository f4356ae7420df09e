// Stand-in for the IDE platform's AppExecutorUtil: the application's pooled and scheduled executors (daemon threads).
package com.intellij.util.concurrency

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService

object AppExecutorUtil {
  private val pool: ExecutorService = Executors.newCachedThreadPool { Thread(it, "ApplicationImpl pooled thread").apply { isDaemon = true } }
  private val scheduled: ScheduledExecutorService =
    Executors.newSingleThreadScheduledExecutor { Thread(it, "AppScheduledExecutor").apply { isDaemon = true } }

  @JvmStatic
  fun getAppExecutorService(): ExecutorService = pool

  @JvmStatic
  fun getAppScheduledExecutorService(): ScheduledExecutorService = scheduled
}
