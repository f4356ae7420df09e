// Stand-in for the IDE platform's CodeInspectionAction: runs the inspections of a profile (its own, else the current one) on the project.
package com.intellij.codeInspection.actions

import com.intellij.analysis.AnalysisScope
import com.intellij.analysis.BaseAnalysisActionDialog
import com.intellij.codeInspection.InspectionManager
import com.intellij.codeInspection.ex.InspectionManagerEx
import com.intellij.codeInspection.ex.InspectionProfileImpl
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.intellij.profile.codeInspection.InspectionProjectProfileManager
import javax.swing.JComponent

open class CodeInspectionAction(val title: String, val analysisNoun: String) : AnAction() {
  protected var myExternalProfile: InspectionProfileImpl? = null

  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    // Runs at once on the whole project, with no dialog, unlike the platform action, which first
    // asks for the scope.
    runInspections(project, AnalysisScope(project))
  }

  protected open fun runInspections(project: Project, scope: AnalysisScope) {
    val profile = myExternalProfile ?: InspectionProjectProfileManager.getInstance(project).currentProfile
    (InspectionManager.getInstance(project) as InspectionManagerEx).runInspections(scope, profile)
  }

  protected open fun getAdditionalActionSettings(project: Project, dialog: BaseAnalysisActionDialog): JComponent? = null

  protected open fun getDialogTitle(): String = title
}
