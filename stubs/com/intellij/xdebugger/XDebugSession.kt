// Stand-in for the IDE platform's XDebugSession: a debug session with its process and, while suspended, its suspend context.
package com.intellij.xdebugger

import com.intellij.openapi.actionSystem.DataKey
import com.intellij.xdebugger.frame.XSuspendContext

interface XDebugSession {
  val debugProcess: XDebugProcess
  val suspendContext: XSuspendContext?

  companion object {
    @JvmField
    val DATA_KEY: DataKey<XDebugSession> = DataKey.create("XDebugSessionTab.XDebugSession")
  }
}
