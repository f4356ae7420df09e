/*
 * Holds the indexer widget's immutable state, meaning the current task, progress, icon and pause
 * flag; each next* method returns a new copy with one field changed.
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd.ui

import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.server.ClangdIndexingTaskId
import icons.CidrLangIcons
import javax.swing.Icon

internal data class IndexerState(
  val task: ClangdIndexingTaskId? = null,
  val percentage: Double = 0.0,
  val icon: Icon,
  val paused: Boolean = false
) {
  fun nextPercent(newPercentage: Double) =
    IndexerState(task, newPercentage, CidrLangIcons.ClangdIndexerInProgress, paused)

  fun nextPaused(newPaused: Boolean) =
    IndexerState(task, percentage, icon, newPaused)

  /**
   * Starting or ending a task resets progress to 0.0, and the icon follows the task: for example,
   * nextTask(null) on a state at 0.57 gives 0.0 with the Ready icon, keeping paused as it was.
   */
  fun nextTask(newTask: ClangdIndexingTaskId?) =
    IndexerState(newTask, 0.0, if(newTask == null) CidrLangIcons.ClangdIndexerReady else  CidrLangIcons.ClangdIndexerInProgress, paused)
}
