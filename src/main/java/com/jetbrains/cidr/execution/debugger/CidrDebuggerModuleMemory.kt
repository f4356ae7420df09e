package com.jetbrains.cidr.execution.debugger

import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.impl.XDebugSessionImpl

/**
 * True only when memory docs were explicitly disabled for the session's execution environment.
 */
fun XDebugSession.skipMemoryDocsSubscription(): Boolean =
  (this as? XDebugSessionImpl)?.executionEnvironment?.getUserData(CidrDebuggerModuleMemory.MEMORY_DOCS_ENABLED) == false
