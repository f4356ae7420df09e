/*
 * Wires a debugger action to a multi-thread handler that lifts freezes. The init block fills the
 * template presentation from bundle messages and the UnfreezeAll icon. getHandler returns one
 * shared HANDLER for any debugger support. The handler only forwards the given thread to the
 * freezer's unfreezeAllThreads call, and it supplies the progress, success and failure texts to
 * the base handler.
 */
package com.jetbrains.cidr.execution.debugger.actions

import com.intellij.xdebugger.impl.DebuggerSupport
import com.intellij.xdebugger.impl.actions.DebuggerActionHandler
import com.intellij.xdebugger.impl.actions.XDebuggerActionBase
import com.jetbrains.cidr.execution.CidrDebuggerBundle
import com.jetbrains.cidr.execution.debugger.CidrThreadFreezer
import com.jetbrains.cidr.execution.debugger.backend.LLThread
import icons.CidrDebuggerIcons

class CidrUnfreezeAllThreadsAction : XDebuggerActionBase() {

  init {
    templatePresentation.apply {
      text = CidrDebuggerBundle.message("debug.unfreezeAllThreads.text")
      description = CidrDebuggerBundle.message("debug.unfreezeAllThreads.description")
      icon = CidrDebuggerIcons.UnfreezeAll
    }
  }

  override fun getHandler(debuggerSupport: DebuggerSupport): DebuggerActionHandler = HANDLER

  companion object {
    /**
     * Unlike the single-thread handlers, this one overrides no canHandle check; its only own logic
     * is the freezer call below.
     */
    val HANDLER = object : CidrMultiThreadFreezeHandler(
      progress = CidrDebuggerBundle.message("debug.unfreezeAllThreads.progress"),
      successNotification = CidrDebuggerBundle.message("debug.unfreezeAllThreads.notification.success"),
      failureNotification = CidrDebuggerBundle.message("debug.unfreezeAllThreads.notification.error"),
    ) {

      override suspend fun handle(
        freezer: CidrThreadFreezer,
        thread: LLThread,
      ) {
        freezer.unfreezeAllThreads(thread)
      }
    }
  }
}
