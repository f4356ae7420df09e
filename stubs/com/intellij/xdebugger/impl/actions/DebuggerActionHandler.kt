// Stand-in for the IDE platform's DebuggerActionHandler: what a debugger action does and when it is enabled.
package com.intellij.xdebugger.impl.actions

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project

abstract class DebuggerActionHandler {
  abstract fun perform(project: Project, event: AnActionEvent)

  abstract fun isEnabled(project: Project, event: AnActionEvent): Boolean
}
