package com.jetbrains.cidr.execution.debugger

import com.intellij.openapi.util.Key
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.impl.XDebugSessionImpl

/**
 * True only when memory docs were explicitly disabled for the session's execution environment.
 */
fun XDebugSession.skipMemoryDocsSubscription(): Boolean =
  (this as? XDebugSessionImpl)?.executionEnvironment?.getUserData(CidrDebuggerModuleMemory.MEMORY_DOCS_ENABLED) == false

/**
 * Only an explicit false on the environment counts as disabled; an unset key, read as null, keeps
 * memory docs on.
 */
object CidrDebuggerModuleMemory {
  @JvmField
  val MEMORY_DOCS_ENABLED: Key<Boolean> = Key.create("CidrDebuggerModuleMemory.MEMORY_DOCS_ENABLED")
}
