/*
 * Checks CompositeCallback, which waits for a set number of builds and then reports one summed
 * result, and FutureCallback, which passes results on and completes a future. ProjectTaskResult
 * takes aborted, errors and warnings, in that order.
 */
package com.jetbrains.cidr.execution.build.runners

import com.intellij.task.ProjectTaskNotification
import com.intellij.task.ProjectTaskResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.concurrent.CompletableFuture

class BuildCallbacksTest {
  private val finished = mutableListOf<ProjectTaskResult>()
  private val recorder = object : ProjectTaskNotification {
    override fun finished(executionResult: ProjectTaskResult) {
      finished.add(executionResult)
    }
  }

  @Test
  fun `the composite reports once, with the totals, when all its builds have finished`() {
    val future = CompletableFuture<Boolean>()
    val composite = CompositeCallback(FutureCallback(recorder, future), 2)
    composite.finished(ProjectTaskResult(false, 2, 4))
    assertTrue(finished.isEmpty())
    // This is the second of two builds, so the composite reports errors 2 + 1 = 3 and warnings 4 +
    // 3 = 7. The 3 errors complete the future with false.
    composite.finished(ProjectTaskResult(false, 1, 3))

    val result = finished.single()
    assertEquals(listOf(false, 3, 7), listOf(result.isAborted, result.errors, result.warnings))
    assertFalse(future.get())
  }

  @Test
  fun `an aborted build aborts the composite and cancels the future`() {
    val future = CompletableFuture<Boolean>()
    val composite = CompositeCallback(FutureCallback(recorder, future), 2)
    composite.finished(ProjectTaskResult(true, 0, 0))
    composite.finished(ProjectTaskResult(false, 0, 0))
    assertTrue(finished.single().isAborted)
    assertTrue(future.isCancelled)
  }

  @Test
  fun `a forced finish reports at once and only once, with the totals so far`() {
    val composite = CompositeCallback(recorder, 3)
    composite.finished(ProjectTaskResult(false, 1, 0))
    // A forced finish reports 1 + 0 errors and 0 + 2 warnings at once; the second forced finish
    // and the later finish are ignored.
    composite.forceFinished(ProjectTaskResult(false, 0, 2))
    composite.forceFinished(ProjectTaskResult(false, 5, 5))
    composite.finished(ProjectTaskResult(false, 0, 0))
    assertEquals(listOf(1, 2), finished.single().let { listOf(it.errors, it.warnings) })
  }

  @Test
  fun `a build without errors completes the future with true`() {
    val future = CompletableFuture<Boolean>()
    // Only errors count against success, not warnings, and the notification may be null.
    FutureCallback(null, future).finished(ProjectTaskResult(false, 0, 9))
    assertTrue(future.get())
  }
}
