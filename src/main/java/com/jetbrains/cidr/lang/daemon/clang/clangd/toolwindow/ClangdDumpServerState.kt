/*
 * Action that logs the started clangd service's statistics as a warning and then asks that service
 * to print its server state. The project's provider and then its started service are looked up in
 * turn. A missing project, provider or started service ends the action with no output.
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd.toolwindow

import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.jetbrains.cidr.CidrLogService
import com.jetbrains.cidr.lang.daemon.clang.clangd.ClangLanguageServiceProvider

private class ClangdDumpServerState : AnAction() {
    override fun actionPerformed(e: AnActionEvent) {
        if (e.project == null) return

        val serviceProvider = ClangLanguageServiceProvider.getProvider(e.project!!) ?: return
        val service = serviceProvider.ifStarted ?: return

        CidrLogService.LOG.warn(service.printStats("  "))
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
