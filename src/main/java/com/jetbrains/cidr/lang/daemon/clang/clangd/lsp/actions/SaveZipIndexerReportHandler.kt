/*
 * Saves an indexer bug-report zip. accept runs the content map through collectIndexerFiles and
 * then the parent handler, and the suffix override tags the saved file's name.
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.actions

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.ClangdIndexerService

internal class SaveZipIndexerReportHandler(
  val indexer: ClangdIndexerService,
  val failedUsageInfo: FailedUsageInfo?,
  val dangerousFiles: List<VirtualFile>,
) : ClangdReportBugAction.SaveZipReportHandler() {
  override fun accept(project: Project, file2Content: MutableMap<String?, String?>) {
    // This must run before super.accept so that the parent sees the added entries.
    collectIndexerFiles(file2Content, indexer, failedUsageInfo, dangerousFiles)
    super.accept(project, file2Content)
  }

  override fun getFileSuffix(): String {
    return "_indexer_report"
  }
}
