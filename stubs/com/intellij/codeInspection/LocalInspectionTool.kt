// Stand-in for the IDE platform's LocalInspectionTool: an inspection run on one file, reporting to a ProblemsHolder.
package com.intellij.codeInspection

import com.intellij.psi.PsiElementVisitor

abstract class LocalInspectionTool : InspectionProfileEntry() {
  abstract fun buildVisitor(holder: ProblemsHolder, isOnTheFly: Boolean): PsiElementVisitor

  /** The id its problems are suppressed and enabled by: the short name. */
  open fun getID(): String = getShortName()
}
