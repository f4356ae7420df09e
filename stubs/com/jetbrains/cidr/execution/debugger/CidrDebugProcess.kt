// Stand-in for the debugger back end's CidrDebugProcess: the debug process of a session, talking to its driver.
package com.jetbrains.cidr.execution.debugger

import com.intellij.xdebugger.XDebugProcess
import com.intellij.xdebugger.XDebugSession
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriver

open class CidrDebugProcess(session: XDebugSession, val driver: DebuggerDriver) : XDebugProcess(session)
