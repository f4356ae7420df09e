/*
 * Registers the clangd indexer status bar widget with the IDE, using the fixed ID "ClangdIndexer"
 * and a localized display name, and builds one ClangdIndexerWidget per project with the scope the
 * platform supplies.
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd.ui

import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.StatusBarWidget
import com.intellij.openapi.wm.StatusBarWidgetFactory
import com.jetbrains.cidr.lang.daemon.ClangdBundle
import com.jetbrains.cidr.lang.daemon.clang.ClangUtils
import kotlinx.coroutines.CoroutineScope

internal class ClangdIndexerWidgetFactory : StatusBarWidgetFactory {
  companion object Constants {
    val ID: String = "ClangdIndexer"
  }

  override fun getId(): String = ID

  override fun getDisplayName(): String = ClangdBundle.message("clangd.indexer.widget.name")

  /**
   * The widget is offered only for projects where ClangUtils.isClangdIndexerOn returns true; for
   * other projects createWidget is not expected to be used.
   */
  override fun isAvailable(project: Project): Boolean = ClangUtils.isClangdIndexerOn(project)

  override fun createWidget(project: Project, scope: CoroutineScope): StatusBarWidget  = ClangdIndexerWidget(project, scope)
}
