// Stand-in for the IDE platform's BackgroundTaskQueue: runs its tasks one after another on a thread of its own, each with a progress
// indicator that the queue's `current` gives while the task runs; clear drops the tasks not yet started.
package com.intellij.openapi.progress

import com.intellij.openapi.progress.util.ProgressIndicatorBase
import com.intellij.openapi.project.Project
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class BackgroundTaskQueue(val project: Project?, val title: String) {
  private val executor = ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, LinkedBlockingQueue()) { Thread(it, title).apply { isDaemon = true } }

  /** The indicator of the running task, null when none runs. */
  @Volatile
  var current: ProgressIndicator? = null
    private set

  fun run(task: Task.Backgroundable) {
    executor.execute {
      val indicator = ProgressIndicatorBase()
      current = indicator
      try {
        // Not made ProgressManager's current indicator, so checkCanceled misses its cancel, unlike
        // the platform.
        task.run(indicator)
      }
      finally {
        current = null
      }
    }
  }

  fun clear() = executor.queue.clear()
}
