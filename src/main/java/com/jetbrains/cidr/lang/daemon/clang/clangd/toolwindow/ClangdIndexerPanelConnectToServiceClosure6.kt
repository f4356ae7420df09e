/*
 * Listener on one service's server events. It writes each event to one of two consoles, prefixed
 * with the current time in DATE_FORMAT: server life-cycle events go to the LSP console and
 * indexing events to the application console.
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd.toolwindow

import com.intellij.execution.ui.ConsoleView
import com.jetbrains.cidr.lang.daemon.clang.clangd.ClangLanguageService
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.server.ClangServerListener
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.server.ClangdIndexingTaskId
import java.util.Date

/**
 * Prints what the indexer server tells: its state to the LSP log, its indexing to the application log.
 */
internal class ClangdIndexerPanelConnectToServiceClosure6(val service: ClangLanguageService,
                                                          val panel: ClangdIndexerPanel,
                                                          val lspConsoleView: ConsoleView,
                                                          val appConsoleView: ConsoleView) : ClangServerListener {
  /**
   * Passed through toOneLine before printing; application messages are not.
   */
  private fun printLsp(message: String) = printConsole(lspConsoleView, "${DATE_FORMAT.format(Date())} ${toOneLine(message)}")

  private fun printApp(message: String) = printConsole(appConsoleView, "${DATE_FORMAT.format(Date())} $message")

  override fun onServerRunning() = printLsp("${service.descriptor}: server is running (PID ${service.serverPid})")

  override fun onServerFailure() = printLsp("${service.descriptor}: server failure")

  override fun onServerShutDown() = printLsp("${service.descriptor}: server is shut down")

  override fun onIndexingStarted(taskId: ClangdIndexingTaskId) = printApp("Indexing started: $taskId")

  /**
   * Percentage 40 with message "parsing" prints "Progress: parsing (40%)".
   */
  override fun onIndexingProgress(percentage: Int, message: String) = printApp("Progress: $message ($percentage%)")

  override fun onIndexingCanceled() = printApp("Indexing canceled")

  /**
   * Only the count of deleted paths is printed: three paths under dir print "Indexing finished! 3
   * deleted (dir)".
   */
  override fun onIndexingFinished(deletedSymbolsPaths: List<String>, symbolsDirPath: String) =
    printApp("Indexing finished! ${deletedSymbolsPaths.size} deleted ($symbolsDirPath)")

  /**
   * Free-form indexer text goes out unchanged apart from the time prefix.
   */
  override fun onIndexingMessage(message: String) = printApp(message)
}
