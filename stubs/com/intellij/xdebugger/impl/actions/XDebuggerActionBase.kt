// Stand-in for the IDE platform's XDebuggerActionBase: a debugger action enabled and performed by the handler of the debugger support.
package com.intellij.xdebugger.impl.actions

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.xdebugger.impl.DebuggerSupport

abstract class XDebuggerActionBase : AnAction() {
  protected abstract fun getHandler(debuggerSupport: DebuggerSupport): DebuggerActionHandler

  override fun update(event: AnActionEvent) {
    val project = event.project
    event.presentation.isEnabled = project != null && getHandler(DebuggerSupport()).isEnabled(project, event)
  }

  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    val handler = getHandler(DebuggerSupport())
    if (handler.isEnabled(project, e)) handler.perform(project, e)
  }
}
