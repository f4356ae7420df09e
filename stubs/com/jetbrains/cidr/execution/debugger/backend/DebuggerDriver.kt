// Stand-in for the debugger back end's DebuggerDriver (GDB/LLDB): the threads of the debugged process; a frozen thread stays
// suspended when the process resumes. A command on a thread the process no longer has fails with DebuggerCommandException.
package com.jetbrains.cidr.execution.debugger.backend

open class DebuggerDriver(threads: List<LLThread>) {
  private val threads = LinkedHashMap(threads.associateBy { it.id })

  @Synchronized
  fun getThreads(): List<LLThread> = threads.values.toList()

  fun freezeThread(threadId: Long) = setFrozen(threadId, true)

  fun unfreezeThread(threadId: Long) = setFrozen(threadId, false)

  @Synchronized
  private fun setFrozen(threadId: Long, frozen: Boolean) {
    val thread = threads[threadId] ?: throw DebuggerCommandException("No thread with id $threadId")
    threads[threadId] = thread.copy(isFrozen = frozen)
  }
}
