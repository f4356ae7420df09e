/*
 * Defines an IDE action that opens the module map editing dialog for the event's project, and
 * stays available while indexing runs.
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd.toolwindow

import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction

internal class ClangChangeModuleMapAction : DumbAwareAction("Modify C/C++20 Module Map", "Modify C/C++20 module map", AllIcons.Actions.ChangeView) {
  override fun actionPerformed(e: AnActionEvent) {
    // With no project in the event context, the action silently does nothing, because the dialog
    // needs a project.
    val project = e.project ?: return
    ClangModifyModuleMapDialog(project).show()
  }
}
