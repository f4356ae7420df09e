/*
 * Reports the MISRA diagnostics of a clang-tidy run. The batch config turns every check off and
 * then turns the clion-misra-* group on, and filterRelevant keeps only diagnostics whose names
 * carry that prefix.
 */
package com.jetbrains.cidr.lang.inspections

import com.intellij.codeInspection.GlobalInspectionContext
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.cidr.lang.daemon.clang.tidy.ClangTidyAnnotatorExecutionConfig
import com.jetbrains.cidr.lang.daemon.clang.tidy.ClangTidyDiagnostic

/** The IDE's MISRA checks (`clion-misra-*`), run by the vendor's clangd with its own checks. */
class MisraInspection : ClangTidyInspectionBase() {
  companion object {
    fun getInspectionShortName(): String = MisraInspection::class.java.simpleName
  }

  fun getAllMisraChecks(): String = "clion-misra-*"

  override fun filterRelevant(diagnostics: List<ClangTidyDiagnostic>): List<ClangTidyDiagnostic> =
    diagnostics.filter { it.diagnosticName.startsWith("clion-misra-") }

  /**
   * The check string comes out as "-*,clion-misra-*", which turns all checks off first and then
   * the MISRA group on; no check options are passed.
   */
  override fun getBatchExecutionConfig(file: VirtualFile, context: GlobalInspectionContext): ClangTidyAnnotatorExecutionConfig =
    ClangTidyAnnotatorExecutionConfig("-*," + getAllMisraChecks(), emptyList(), false)
}
