// Stand-in for the IDE platform's XDebugSessionImpl: a session started in an execution environment; its process is attached once created.
package com.intellij.xdebugger.impl

import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.xdebugger.XDebugProcess
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.frame.XSuspendContext

class XDebugSessionImpl(val executionEnvironment: ExecutionEnvironment?) : XDebugSession {
  override lateinit var debugProcess: XDebugProcess
  override var suspendContext: XSuspendContext? = null
}
