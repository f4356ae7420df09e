/*
 * Action that asks an already started indexer to print its server state, and isStateful picks
 * which of the two indexer modes is looked up.
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd.toolwindow

import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction

internal class ClangdDumpIndexerState(val isStateful: Boolean) : DumbAwareAction() {
    override fun actionPerformed(e: AnActionEvent) {
        if (e.project == null) return
        
        // Stops silently when no indexer is returned for this project and mode.
        val service = getIfStartedIndexer(e.project!!, isStateful) ?: return
        service.printServerState()
    }

    override fun update(e: AnActionEvent) {
        e.presentation.text = "Dump Server State"
        e.presentation.icon = AllIcons.General.Information
    }

    override fun getActionUpdateThread(): ActionUpdateThread {
        return ActionUpdateThread.EDT
    }
}
