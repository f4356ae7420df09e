// Stand-in for the IDE platform's XDebugProcess: the debugger side of a session.
package com.intellij.xdebugger

abstract class XDebugProcess(val session: XDebugSession)
