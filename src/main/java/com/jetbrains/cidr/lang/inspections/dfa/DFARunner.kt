/*
 * An application service. OCDFAInspection asks canRun first and calls run only when it returns
 * true, passing the holder that receives the problems.
 */
package com.jetbrains.cidr.lang.inspections.dfa

import com.intellij.codeInspection.ProblemsHolder
import com.intellij.openapi.application.ApplicationManager
import com.intellij.psi.PsiFile

/** Runs the data-flow analysis on a file for OCDFAInspection. */
interface DFARunner {
  fun canRun(file: PsiFile): Boolean

  fun run(psiFile: PsiFile, problemsHolder: ProblemsHolder)

  companion object {
    @JvmStatic
    fun getInstance(): DFARunner = ApplicationManager.getApplication().getService(DFARunner::class.java)
  }
}
