/*
 * Checks waitWithCancel on real sleep processes: the process is destroyed when the waiting
 * coroutine is cancelled or the block throws, and waited for when the block returns.
 */
package com.jetbrains.cidr.coroutines

import com.intellij.execution.process.ProcessHandler
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.concurrent.TimeUnit

class ProcessHandlerUtilsTest {
  /**
   * Wraps a java.lang.Process as a ProcessHandler that destroys it directly and waits at most 60
   * seconds.
   */
  private class JavaProcessHandler(val process: Process) : ProcessHandler() {
    override fun destroyProcess() {
      process.destroy()
    }

    override fun waitFor(): Boolean = process.waitFor(60, TimeUnit.SECONDS)
  }

  private fun sleep(seconds: Int) = JavaProcessHandler(ProcessBuilder("sleep", "$seconds").start())

  @Test
  fun `cancelling the wait destroys the process`() = runBlocking {
    val handler = sleep(30)
    // Cancelling only after the block has started makes sure the cancel lands inside
    // waitWithCancel, not before it.
    val blockStarted = CompletableDeferred<Unit>()
    val job = launch {
      handler.waitWithCancel {
        blockStarted.complete(Unit)
        kotlinx.coroutines.awaitCancellation()
      }
    }
    blockStarted.await()
    job.cancelAndJoin()
    // Exiting within 5 seconds of a 30-second sleep shows the process was destroyed.
    assertTrue(handler.process.waitFor(5, TimeUnit.SECONDS))
  }

  @Test
  fun `a failing block destroys the process`() = runBlocking {
    val handler = sleep(30)
    val failure = runCatching { handler.waitWithCancel { throw IllegalStateException("build failed") } }.exceptionOrNull()
    assertEquals("build failed", failure?.message)
    assertTrue(handler.process.waitFor(5, TimeUnit.SECONDS))
  }

  @Test
  fun `a finished block waits for the process to exit`() = runBlocking {
    val handler = sleep(1)
    assertEquals("done", handler.waitWithCancel { "done" })
    assertFalse(handler.process.isAlive)
    // Exit code 0 shows the process ran to its end.
    assertEquals(0, handler.process.exitValue())
  }
}
