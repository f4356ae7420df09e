/*
 * Passes a task result on to an optional callback and settles a future from it. An aborted run
 * cancels the future. Otherwise the future completes with true only when the error count is zero.
 */
package com.jetbrains.cidr.execution.build.runners

import com.intellij.task.ProjectTaskManager
import com.intellij.task.ProjectTaskNotification
import com.intellij.task.ProjectTaskResult
import java.util.concurrent.CompletableFuture

class FutureCallback(val basicCallback: ProjectTaskNotification?, val future: CompletableFuture<Boolean>) :
  ProjectTaskNotification {
  override fun finished(executionResult: ProjectTaskResult) {
    basicCallback?.finished(executionResult)
    if (executionResult.isAborted) {
      future.cancel(false)
    } else {
      future.complete(executionResult.errors == 0)
    }
  }

  companion object {
    /**
     * Any errors become a count of one and warnings are always zero, so a failed, non-aborted
     * result maps to (false, 1, 0).
     */
    @JvmStatic
    fun toDeprecatedResult(result: ProjectTaskManager.Result) =
      ProjectTaskResult(result.isAborted, if (result.hasErrors()) 1 else 0, 0)
  }
}
