// Stand-in for the IDE platform's BackgroundTaskUtil: runs the task at once in the calling thread (no progress indicator here).
package com.intellij.openapi.progress.util

import com.intellij.openapi.Disposable

object BackgroundTaskUtil {
  @JvmStatic
  fun runUnderDisposeAwareIndicator(parent: Disposable, task: Runnable) = task.run()
}
