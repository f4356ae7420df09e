/*
 * Runs as a global inspection that gathers the files of the OC file type in the analysis scope and
 * hands them to OCDFAInspectionRunner. Problems are reported through an
 * OCProblemRegister.ProblemConsumer. If this inspection is the profile's only tool, that
 * consumer's profile is cleared. Before a large run it asks the user to confirm, and a cancel
 * stops the run. It is disabled by default and declares that no read action is needed. In unit
 * test mode it does nothing.
 */
package com.jetbrains.cidr.lang.dfa

import com.intellij.CommonBundle
import com.intellij.analysis.AnalysisScope
import com.intellij.codeInspection.GlobalInspectionContext
import com.intellij.codeInspection.GlobalInspectionTool
import com.intellij.codeInspection.InspectionManager
import com.intellij.codeInspection.ProblemDescriptionsProcessor
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.util.Ref
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.CommonProcessors
import com.jetbrains.cidr.lang.OCFileType
import com.jetbrains.cidr.lang.OCInspectionsBundle
import com.jetbrains.cidr.lang.daemon.ClangdBundle
import com.jetbrains.cidr.lang.inspections.OCProblemRegister

class OCGlobalDFAInspection : GlobalInspectionTool() {
  companion object {
    /**
     * A scope with 100 or more matching files triggers the confirmation; 99 does not.
     */
    const val maxFilesWarning = 100
  }

  override fun getStaticDescription(): String {
    return ClangdBundle.message("inspection.batch.dfa.description")
  }

  override fun isReadActionNeeded(): Boolean {
    return false
  }

  override fun isEnabledByDefault(): Boolean {
    return false
  }

  override fun runInspection(scope: AnalysisScope,
                             manager: InspectionManager,
                             globalContext: GlobalInspectionContext,
                             problemDescriptionsProcessor: ProblemDescriptionsProcessor) {
    if (ApplicationManager.getApplication().isUnitTestMode) {
      return
    }
    // Keeps only files whose type is OCFileType; other files in the scope are skipped.
    val collector = object : CommonProcessors.CollectProcessor<VirtualFile>() {
      override fun accept(file: VirtualFile): Boolean {
        return file.fileType == OCFileType.INSTANCE
      }
    }
    scope.accept(collector)
    val scopeFiles = collector.results.toList()
    val consumer = OCProblemRegister.ProblemConsumer(
      null, problemDescriptionsProcessor, globalContext, false)
    // Compares the profile's single-tool name with this class's simple name.
    if (consumer.inspectionProfile.singleTool == OCGlobalDFAInspection::class.java.simpleName) {
      consumer.clearInspectionProfile()
    }
    if (scopeFiles.size >= maxFilesWarning) {
      val result = Ref.create<Int>(Messages.OK)
      // Shows the dialog on the event dispatch thread and blocks this thread until the user
      // answers.
      ApplicationManager.getApplication().invokeAndWait {
        result.set(Messages.showOkCancelDialog(scope.project,
                                               ClangdBundle.message("inspection.batch.dfa.big.scope.warning", scopeFiles.size),
                                               OCInspectionsBundle.message("dfa.batch.action.title"),
                                               CommonBundle.getOkButtonText(),
                                               CommonBundle.getCancelButtonText(),
                                               Messages.getWarningIcon()))
      }
      // Cancel, or any other non-OK result, ends the run before any analysis.
      if (result.get() != Messages.OK)
        return
    }
    // Receives only the filtered file list, together with the consumer that reports problems.
    OCDFAInspectionRunner.run(scopeFiles, scope, scope.project, consumer)
  }
}
