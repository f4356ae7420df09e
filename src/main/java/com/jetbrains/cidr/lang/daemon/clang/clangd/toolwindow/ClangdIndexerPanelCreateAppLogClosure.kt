/*
 * Listens on the thread-count combo box model. A selection change fires contentsChanged, which
 * forwards the chosen count to the indexer as a SET_INDEXING_THREADS command.
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd.toolwindow

import com.intellij.execution.ui.ConsoleView
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.ClangIndexerCommand
import com.jetbrains.cidr.lang.daemon.clang.clangd.settings.ClangdSettings
import javax.swing.DefaultComboBoxModel
import javax.swing.event.ListDataEvent
import javax.swing.event.ListDataListener

/**
 * Sends the chosen number of indexing threads to the indexer (and keeps it in the settings for the stateful one).
 */
internal class ClangdIndexerPanelCreateAppLogClosure(val model: DefaultComboBoxModel<Int>,
                                                     val panel: ClangdIndexerPanel,
                                                     val project: Project,
                                                     val appConsoleView: ConsoleView) : ListDataListener {
  override fun contentsChanged(e: ListDataEvent) {
    // A null or non-Int selection returns early, so nothing is stored or sent.
    val threads = model.selectedItem as? Int ?: return
    if (panel.isStateful()) {
      // Stored only for a stateful panel; ClangdSettings persists only indexerOn, so this count
      // lasts only as long as the settings service instance.
      ClangdSettings.getInstance(project).indexingThreadsNum = threads
    }
    runIndexerCommand(project, appConsoleView, panel.isStateful(), ClangIndexerCommand.SET_INDEXING_THREADS(threads))
  }

  /**
   * Adding or removing entries does not change the selection, so both callbacks do nothing.
   */
  override fun intervalAdded(e: ListDataEvent) {
  }

  override fun intervalRemoved(e: ListDataEvent) {
  }
}
