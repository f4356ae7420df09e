package com.jetbrains.cidr.lang.inspections

import com.intellij.codeInspection.ProblemsHolder
import com.intellij.psi.PsiElementVisitor
import com.intellij.psi.PsiFile
import com.jetbrains.cidr.lang.inspections.dfa.DFARunner

/** Runs the data-flow analysis on a C/C++ file; its problems go under the inspections that report them (OCInspections). */
class OCDFAInspection : OCInspection() {
  override fun buildVisitor(holder: ProblemsHolder, isOnTheFly: Boolean): PsiElementVisitor = object : PsiElementVisitor() {
    override fun visitFile(file: PsiFile) {
      val runner = DFARunner.getInstance()
      // Files the runner can't handle are skipped; problems go to holder under the inspections
      // that report them.
      if (runner.canRun(file)) runner.run(file, holder)
    }
  }
}
