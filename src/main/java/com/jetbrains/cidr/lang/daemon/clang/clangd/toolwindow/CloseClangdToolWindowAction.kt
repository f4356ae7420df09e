/*
 * Provides an action that shuts down the "clangd" tool window: it removes all of the window's
 * content and then marks the window unavailable. Its presentation text and icon are set on the
 * event dispatch thread.
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd.toolwindow

import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.wm.ToolWindowManager
import com.jetbrains.cidr.lang.daemon.ClangdBundle

class CloseClangdToolWindowAction : DumbAwareAction() {
  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    val twManager = ToolWindowManager.getInstance(project)

    val toolWindow = twManager.getToolWindow("clangd")
    if (toolWindow != null) {
      // The `true` argument disposes the removed contents, which also disposes the panels'
      // listeners and queues.
      toolWindow.contentManager.removeAllContents(true)
      toolWindow.isAvailable = false
    }
  }

  override fun update(e: AnActionEvent) {
    super.update(e)

    e.presentation.text = ClangdBundle.message("language.cpp.clangd.panel.stop.monitor.action")
    e.presentation.icon = AllIcons.Actions.Cancel
  }

  override fun getActionUpdateThread() = ActionUpdateThread.EDT
}
