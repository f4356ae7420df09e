/*
 * Builds a debugger action that unfreezes one thread through a single-thread handler. The init
 * block sets the default text, description and Unfreeze icon. On each update, the base
 * presentation logic runs first, and then the text is replaced with a variant that carries the
 * thread name. The handler accepts only threads already marked frozen and passes the chosen thread
 * to the freezer's unfreezeThread call.
 */
package com.jetbrains.cidr.execution.debugger.actions

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.xdebugger.impl.DebuggerSupport
import com.intellij.xdebugger.impl.actions.DebuggerActionHandler
import com.intellij.xdebugger.impl.actions.XDebuggerActionBase
import com.jetbrains.cidr.execution.CidrDebuggerBundle
import com.jetbrains.cidr.execution.debugger.CidrThreadFreezer
import com.jetbrains.cidr.execution.debugger.backend.LLThread
import icons.CidrDebuggerIcons

class CidrUnfreezeThreadAction : XDebuggerActionBase() {

  init {
    templatePresentation.apply {
      text = CidrDebuggerBundle.message("debug.unfreezeThread.text")
      description = CidrDebuggerBundle.message("debug.unfreezeThread.description")
      icon = CidrDebuggerIcons.Unfreeze
    }
  }

  override fun getHandler(debuggerSupport: DebuggerSupport): DebuggerActionHandler = HANDLER

  override fun update(event: AnActionEvent) {
    super.update(event)
    // Uses a message key separate from the plain text set in init, so the label can name the
    // thread the action targets.
    addThreadNameToText("debug.unfreezeThread.textWithThreadName", event)
  }

  companion object {
    val HANDLER = object : CidrSingleThreadFreezeHandler(
      progress = CidrDebuggerBundle.message("debug.unfreezeThread.progress"),
      successNotification = CidrDebuggerBundle.message("debug.unfreezeThread.notification.success"),
      failureNotification = CidrDebuggerBundle.message("debug.unfreezeThread.notification.error"),
    ) {

      // Accepts a thread only while its isFrozen flag is set, which is the reverse of the
      // freeze-thread handler's check.
      override fun canHandle(thread: LLThread): Boolean = thread.isFrozen

      override suspend fun handle(
        freezer: CidrThreadFreezer,
        thread: LLThread,
      ) {
        freezer.unfreezeThread(thread)
      }
    }
  }
}
