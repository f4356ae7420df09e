package com.jetbrains.cidr.execution.debugger

import com.jetbrains.cidr.execution.debugger.backend.LLThread
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Freezes and releases threads of a debugged process: a frozen thread stays suspended when the process resumes.
 * The driver's commands block, so they run off the caller's thread.
 */
class CidrThreadFreezer(private val process: CidrDebugProcess) {
  suspend fun freezeThread(thread: LLThread) = setFrozen(listOf(thread), true)

  suspend fun unfreezeThread(thread: LLThread) = setFrozen(listOf(thread), false)

  /**
   * Skips the given thread (matched by id) and threads already frozen, so each thread gets at most
   * one command. An empty list sends none.
   */
  suspend fun freezeOtherThreads(thread: LLThread) = setFrozen(threads().filter { it.id != thread.id && !it.isFrozen }, true)

  /**
   * Releases every thread the driver reports as frozen.
   */
  suspend fun unfreezeAllThreads(thread: LLThread) = setFrozen(threads().filter { it.isFrozen }, false)

  /**
   * Runs on the IO dispatcher because the driver's call blocks.
   */
  private suspend fun threads(): List<LLThread> = withContext(Dispatchers.IO) { process.driver.getThreads() }

  /**
   * A single dispatcher switch covers the whole batch. A command that throws ends the loop, and
   * the remaining threads stay as they were.
   */
  private suspend fun setFrozen(threads: List<LLThread>, frozen: Boolean) = withContext(Dispatchers.IO) {
    for (thread in threads) {
      if (frozen) process.driver.freezeThread(thread.id) else process.driver.unfreezeThread(thread.id)
    }
  }
}
