// Stand-in for the debugger back end's LLThread: a thread of the debugged process as the driver reports it.
package com.jetbrains.cidr.execution.debugger.backend

data class LLThread(val id: Long, val name: String?, val isFrozen: Boolean = false)
