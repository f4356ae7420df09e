/*
 * Runs the global DFA inspection as a batch code inspection action. runInspections looks up
 * OCGlobalDFAInspection in the project's current profile. If it is found, the action builds a
 * single-tool profile from it and passes control to the standard code inspection run. If it is not
 * found, nothing runs.
 */
package com.jetbrains.cidr.lang.dfa

import com.intellij.analysis.AnalysisScope
import com.intellij.analysis.BaseAnalysisActionDialog
import com.intellij.codeInspection.InspectionManager
import com.intellij.codeInspection.InspectionProfile
import com.intellij.codeInspection.actions.CodeInspectionAction
import com.intellij.codeInspection.actions.RunInspectionIntention
import com.intellij.codeInspection.ex.InspectionManagerEx
import com.intellij.openapi.project.Project
import com.intellij.profile.codeInspection.InspectionProjectProfileManager
import com.jetbrains.cidr.lang.OCInspectionsBundle
import javax.swing.JComponent

class OCDFAInspectionBatchAction : CodeInspectionAction(OCInspectionsBundle.message("dfa.batch.action.title"),
                                                        OCInspectionsBundle.message("dfa.batch.action.subject")) {
  override fun runInspections(project: Project, scope: AnalysisScope) {
    val managerEx = InspectionManager.getInstance(project) as InspectionManagerEx
    val profile: InspectionProfile = InspectionProjectProfileManager.getInstance(project).currentProfile
    val toolWrapper = profile.getInspectionTool(OCGlobalDFAInspection::class.java.simpleName, project)
    if (toolWrapper != null) {
      // Set before calling the superclass, so the run uses a profile holding only this tool.
      myExternalProfile = RunInspectionIntention.createProfile(toolWrapper, managerEx, null)
      super.runInspections(project, scope)
    }
  }

  /**
   * Null adds no extra settings component to the scope dialog.
   */
  override fun getAdditionalActionSettings(project: Project, dialog: BaseAnalysisActionDialog): JComponent? {
    return null
  }

  override fun getDialogTitle() = OCInspectionsBundle.message("dfa.batch.action.title")
}
