/*
 * Backs the indexer widget's popup list of PopupAction items, taking each item's label and icon
 * from the enum. Selectability is decided from the nullable indexer service and the current
 * IndexerState in the shared flow. A chosen item is turned into an indexer command on the service
 * or into opening the indexer settings.
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd.ui

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.PopupStep
import com.intellij.openapi.ui.popup.util.BaseListPopupStep
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.ClangIndexerCommand
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.ClangLanguageServiceUtils
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.ClangdIndexerService
import com.jetbrains.cidr.lang.daemon.clang.clangd.toolwindow.ShowClangdToolWindowAction
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

internal class IndexerListPopupStep(
  val project: Project,
  val scope: CoroutineScope,
  val service: ClangdIndexerService?,
  val indexerStateFlow: MutableStateFlow<IndexerState>,
  actions: List<PopupAction>
) : BaseListPopupStep<PopupAction>(null, actions, actions.map(PopupAction::icon).toList()) {

  override fun getTextFor(value: PopupAction?): String = value?.text ?: "unknown"

  /**
   * Checked in order: with no service nothing can be picked, and rebuild items stay disabled while
   * a task is running or the indexer is paused. For example, a state with task null and paused
   * true disables both rebuild entries but leaves pause, unpause and settings enabled.
   */
  override fun isSelectable(value: PopupAction?): Boolean =
    when {
      service == null -> false
      value == null -> false
      value == PopupAction.rebuild || value == PopupAction.clear_caches_and_rebuild -> {
        val indexerState = indexerStateFlow.value
        indexerState.task == null && !indexerState.paused
      }
      else -> true
    }

  override fun onChosen(selectedValue: PopupAction?, finalChoice: Boolean): PopupStep<*>? {
    when (selectedValue) {
      PopupAction.clear_caches_and_rebuild ->
        service?.let {
          // The three steps run in sequence in one coroutine: clear caches, pass the project roots
          // to notifySetCDB, then rebuild. This keeps the rebuild from starting before the first
          // two steps have been issued.
          scope.launch {
            it.executeCommand(ClangIndexerCommand.CLEAR_CACHES)
            it.notifySetCDB(ClangLanguageServiceUtils.getProjectRoots(project))
            it.executeCommand(ClangIndexerCommand.REBUILD)
          }
        }
      PopupAction.rebuild ->
        service?.executeCommand(ClangIndexerCommand.REBUILD)
      PopupAction.pause -> service?.executeCommand(ClangIndexerCommand.PAUSE)
      PopupAction.unpause -> service?.executeCommand(ClangIndexerCommand.RESUME)
      PopupAction.settings -> ShowClangdToolWindowAction.showAndSelectIndexerOpts(project)
      null -> {}
    }
    // Delegating to the base class keeps its default result for the chosen item, after the command
    // has been dispatched.
    return super.onChosen(selectedValue, finalChoice)
  }

}
