/*
 * Wires a debugger action to a multi-thread freeze handler. The init block fills the template
 * presentation from bundle messages and the FreezeAll icon. getHandler returns the same HANDLER
 * whatever debugger support is passed in. The handler's only own step is passing the given thread
 * to the freezer's freezeOtherThreads call; the progress and notification texts are given to the
 * base handler.
 */
package com.jetbrains.cidr.execution.debugger.actions

import com.intellij.xdebugger.impl.DebuggerSupport
import com.intellij.xdebugger.impl.actions.DebuggerActionHandler
import com.intellij.xdebugger.impl.actions.XDebuggerActionBase
import com.jetbrains.cidr.execution.CidrDebuggerBundle
import com.jetbrains.cidr.execution.debugger.CidrThreadFreezer
import com.jetbrains.cidr.execution.debugger.backend.LLThread
import icons.CidrDebuggerIcons

class CidrFreezeOtherThreadsAction : XDebuggerActionBase() {

  init {
    templatePresentation.apply {
      text = CidrDebuggerBundle.message("debug.freezeOtherThreads.text")
      description = CidrDebuggerBundle.message("debug.freezeOtherThreads.description")
      icon = CidrDebuggerIcons.FreezeAll
    }
  }

  override fun getHandler(debuggerSupport: DebuggerSupport): DebuggerActionHandler = HANDLER

  companion object {
    /**
     * Created once in the companion object, so every instance of this action shares this one
     * handler object.
     */
    val HANDLER = object : CidrMultiThreadFreezeHandler(
      progress = CidrDebuggerBundle.message("debug.freezeOtherThreads.progress"),
      successNotification = CidrDebuggerBundle.message("debug.freezeOtherThreads.notification.success"),
      failureNotification = CidrDebuggerBundle.message("debug.freezeOtherThreads.notification.error"),
    ) {

      override suspend fun handle(
        freezer: CidrThreadFreezer,
        thread: LLThread,
      ) {
        freezer.freezeOtherThreads(thread)
      }
    }
  }
}
