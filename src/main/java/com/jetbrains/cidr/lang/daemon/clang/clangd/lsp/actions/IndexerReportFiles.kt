package com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.actions

import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.ClangdIndexerService
import java.util.concurrent.TimeUnit

/**
 * Bounds the wait for the server's state, so a stuck indexer holds up the report by at most ten
 * seconds.
 */
private const val SERVER_STATE_TIMEOUT_SEC = 10L

/** Puts the indexer's part of a clangd report into [file2Content] (file name to text): its log, the server's state, what failed
 *  of a usage search, and the text of the files being parsed when it failed. */
internal fun collectIndexerFiles(file2Content: MutableMap<String?, String?>,
                                 indexer: ClangdIndexerService,
                                 failedUsageInfo: FailedUsageInfo?,
                                 dangerousFiles: List<VirtualFile>) {
  file2Content["indexer_log.txt"] = indexer.copyOfAppLog.joinToString("\n")
  // A timeout, failure or interrupt puts the error's text in this file instead of failing the
  // whole report.
  file2Content["indexer_server_state.txt"] =
    runCatching { indexer.requestServerState().get(SERVER_STATE_TIMEOUT_SEC, TimeUnit.SECONDS) }.getOrElse { "no server state: $it" }
  failedUsageInfo?.let { file2Content["failed_usage.txt"] = it.description }
  for (file in dangerousFiles) {
    // Keyed by file name alone, so a later file with the same name replaces an earlier one.
    file2Content["dangerous_files/${file.name}"] = String(file.contentsToByteArray(), file.charset)
  }
}
