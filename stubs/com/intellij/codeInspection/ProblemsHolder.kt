// Stand-in for the IDE platform's ProblemsHolder: collects the problems an inspection finds in a file.
package com.intellij.codeInspection

import com.intellij.psi.PsiFile

class ProblemsHolder(val manager: InspectionManager, val file: PsiFile, val isOnTheFly: Boolean) {
  val results: MutableList<ProblemDescriptor> = java.util.Collections.synchronizedList(ArrayList())

  fun registerProblem(problem: ProblemDescriptor) {
    results.add(problem)
  }
}
