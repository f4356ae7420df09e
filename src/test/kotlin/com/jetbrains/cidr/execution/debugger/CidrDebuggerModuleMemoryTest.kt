/*
 * Checks skipMemoryDocsSubscription: it is true only when the session environment's
 * MEMORY_DOCS_ENABLED is false. True, unset, and a session with no environment all give false.
 */
package com.jetbrains.cidr.execution.debugger

import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.xdebugger.impl.XDebugSessionImpl
import org.junit.Assert.assertEquals
import org.junit.Test

class CidrDebuggerModuleMemoryTest {
  @Test
  fun `memory docs are skipped only when the session's environment disables them`() {
    fun skipped(enabled: Boolean?) =
      XDebugSessionImpl(ExecutionEnvironment().apply { putUserData(CidrDebuggerModuleMemory.MEMORY_DOCS_ENABLED, enabled) }).skipMemoryDocsSubscription()
    assertEquals(listOf(true, false, false), listOf(skipped(false), skipped(true), skipped(null)))
    assertEquals(false, XDebugSessionImpl(null).skipMemoryDocsSubscription())
  }
}
