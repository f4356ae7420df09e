package com.jetbrains.cidr.lang.inspections

import com.intellij.codeInspection.ProblemsHolder
import com.intellij.psi.PsiElementVisitor

/**
 * An inspection of C/C++ code. Those reported by the data-flow analysis (OCInspections) visit nothing themselves: the
 * analysis registers their problems under their name, as long as they are on (OCProblemRegister).
 */
abstract class OCInspection : OCInspectionBase() {
  /**
   * An empty visitor: problems reach these inspections only through OCProblemRegister, never by
   * visiting.
   */
  override fun buildVisitor(holder: ProblemsHolder, isOnTheFly: Boolean): PsiElementVisitor = object : PsiElementVisitor() {}
}
