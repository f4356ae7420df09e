/*
 * Keeps a timestamped console log of clangd service events for the project. It subscribes to
 * service start and stop on the project bus and, for each started service, to that service's
 * server events on the service's own bus. Both subscriptions and the console end when the panel is
 * disposed.
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd.toolwindow

import com.intellij.execution.filters.TextConsoleBuilderImpl
import com.intellij.execution.ui.ConsoleView
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.jetbrains.cidr.lang.daemon.clang.clangd.ClangLanguageService
import com.jetbrains.cidr.lang.daemon.clang.clangd.ClangLanguageServiceProvider
import com.jetbrains.cidr.lang.daemon.clang.clangd.ClangLanguageServiceProviderListener
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.server.ClangMemoryUsageInfo
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.server.ClangServerListener
import java.util.Date

/**
 * The log of the clangd services of the project: started and stopped services, their servers' state and memory use.
 */
class ClangdLogPanel(private val project: Project) : ClangdPanelBase() {
  private val console: ConsoleView = TextConsoleBuilderImpl(project).console

  init {
    // The console is a child of the panel, so disposing the panel disposes the console too.
    Disposer.register(this, console)
    add(console.component)

    project.messageBus.connect(this).subscribe(ClangLanguageServiceProviderListener.TOPIC, object : ClangLanguageServiceProviderListener {
      override fun onServiceStarted(service: ClangLanguageService) {
        log("${service.descriptor}: service started")
        connectToService(service)
      }

      override fun onServiceStopped(service: ClangLanguageService) = log("${service.descriptor}: service stopped")
    })
    // A service that started before the subscription is logged and connected here, because no
    // start event for it reaches the listener above.
    ClangLanguageServiceProvider.getProvider(project)?.ifStarted?.let {
      log("${it.descriptor}: service is running (PID ${it.serverPid})")
      connectToService(it)
    }
  }

  private fun connectToService(service: ClangLanguageService) {
    // The connection is tied to the panel, so this listener stops when the panel is disposed.
    service.messageBus.connect(this).subscribe(ClangServerListener.TOPIC, object : ClangServerListener {
      override fun onServerRunning() = log("${service.descriptor}: server is running (PID ${service.serverPid})")

      override fun onServerFailure() = log("${service.descriptor}: server failure")

      override fun onServerShutDown() = log("${service.descriptor}: server is shut down")

      override fun onMemoryUsageInfoReceived(info: ClangMemoryUsageInfo) =
        log("${service.descriptor}: memory usage: working set: ${kb2Mb(info.workingSet)}")
    })
  }

  /**
   * Long messages go through truncateIfNecessary before the time prefix is added.
   */
  private fun log(message: String) = printConsole(console, "${DATE_FORMAT.format(Date())} ${truncateIfNecessary(message)}")
}
