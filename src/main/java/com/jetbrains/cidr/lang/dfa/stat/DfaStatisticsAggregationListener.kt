/*
 * Flushes a file's accumulated analysis statistics when its editor is closed or when the selection
 * moves away from it.
 */
package com.jetbrains.cidr.lang.dfa.stat

import com.intellij.openapi.components.service
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.FileEditorManagerEvent
import com.intellij.openapi.fileEditor.FileEditorManagerListener
import com.intellij.openapi.vfs.VirtualFile

class DfaStatisticsAggregationListener: FileEditorManagerListener {
  override fun fileClosed(source: FileEditorManager, file: VirtualFile) {
    service<DfaStatisticService>().flushStatistics(file)
  }

  override fun selectionChanged(event: FileEditorManagerEvent) {
    // On the first selection there is no previous file, so nothing is flushed.
    val file = event.oldFile ?: return
    service<DfaStatisticService>().flushStatistics(file)
  }
}
