/*
 * Listens for the modules-flag change, logs it to the application console, and hands a closure to
 * actWithService together with whether the panel is stateful.
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd.toolwindow

import com.intellij.execution.ui.ConsoleView
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.ClionIndexerParams
import com.jetbrains.cidr.lang.daemon.clang.clangd.settings.ClangdSettings
import com.jetbrains.cidr.lang.daemon.clang.clangd.settings.ClangdSettingsListener

/**
 * Passes the changed indexer options of the settings to the indexer.
 */
internal class ClangdIndexerPanelClosure2(val project: Project,
                                          val appConsoleView: ConsoleView,
                                          val panel: ClangdIndexerPanel) : ClangdSettingsListener {
  override fun onIndexerUseModulesChanged(value: Boolean) {
    printConsole(appConsoleView, "Use modules: $value")
    actWithService(project, appConsoleView, panel.isStateful()) { service ->
      val settings = ClangdSettings.getInstance(project)
      // All four indexer options are read again from the settings and sent together, so the other
      // three go out with their current values as well.
      service.notifySettingsChanged(ClionIndexerParams(settings.indexerUseModules, settings.indexerStaticOnly,
                                                       settings.indexerOptimizeIncludeGraph, settings.indexerModulesCacheMb))
    }
  }
}
