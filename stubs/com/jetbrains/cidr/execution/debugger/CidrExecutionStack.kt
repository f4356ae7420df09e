// Stand-in for the debugger back end's CidrExecutionStack: the call stack of one thread of the debugged process.
package com.jetbrains.cidr.execution.debugger

import com.intellij.xdebugger.frame.XExecutionStack
import com.jetbrains.cidr.execution.debugger.backend.LLThread

class CidrExecutionStack(val thread: LLThread) : XExecutionStack(thread.name ?: "Thread ${thread.id}")
