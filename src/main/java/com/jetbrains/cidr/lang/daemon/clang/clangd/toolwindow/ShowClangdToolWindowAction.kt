/*
 * Opens the tool window registered under the id "clangd". On first use it fills the window with
 * panels, then makes it available and active. showAndSelectIndexerOpts takes the same path,
 * switches to the indexing panel found by its localized title, and asks that panel to select its
 * indexer options.
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd.toolwindow

import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowManager
import com.jetbrains.cidr.lang.daemon.ClangdBundle

class ShowClangdToolWindowAction : DumbAwareAction() {
  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    createOrGetClangdToolWindow(project)
  }

  companion object {
    fun createOrGetClangdToolWindow(project: Project): ToolWindow? {
      val twManager: ToolWindowManager = ToolWindowManager.getInstance(project)
      // Returns null when no tool window with this id is registered, and callers then do nothing.
      val toolWindow = twManager.getToolWindow("clangd") ?: return null

      toolWindow.setIcon(AllIcons.General.InspectionsEye)
      // An empty content manager means the panels were never added, so they are created only once.
      if (toolWindow.contentManager.contentCount == 0) {
        toolWindow.contentManager.run {
          createPanels(project, this)
        }
      }
      if (!toolWindow.isAvailable)
        toolWindow.setAvailable(true)
      if (!toolWindow.isActive)
        toolWindow.activate(null)

      return toolWindow
    }

    fun showAndSelectIndexerOpts(project: Project) {
      val window = createOrGetClangdToolWindow(project) ?: return
      val indexerPanelContent = window.contentManager
        .findContent(ClangdBundle.message("language.cpp.clangd.info.panel.indexing.title"))
      // The content is looked up by its display title, and its component is then cast to
      // ClangdIndexerPanel.
      window.contentManager.setSelectedContent(indexerPanelContent)
      (indexerPanelContent.component as ClangdIndexerPanel).selectIndexerOpts()
    }
  }
}
