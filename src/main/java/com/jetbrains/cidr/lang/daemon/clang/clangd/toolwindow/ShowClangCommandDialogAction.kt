package com.jetbrains.cidr.lang.daemon.clang.clangd.toolwindow

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction

/**
 * Opens the dialog that sends a JSON-RPC request or notification to clangd.
 */
internal class ShowClangCommandDialogAction : DumbAwareAction() {
  /**
   * DumbAware: the action stays usable while the IDE is indexing.
   */
  override fun actionPerformed(e: AnActionEvent) {
    // Without a project in the event context, the action does nothing.
    val project = e.project ?: return
    ClangCommandDialog(project).show()
  }
}
