// Stand-in for the IDE platform's ProblemsHolder: collects the problems an inspection finds in a file; [globalContext] is the
// batch run (Inspect Code) the file is inspected in, null on the fly.
package com.intellij.codeInspection

import com.intellij.psi.PsiFile

class ProblemsHolder @JvmOverloads constructor(val manager: InspectionManager,
                                               val file: PsiFile,
                                               val isOnTheFly: Boolean,
                                               val globalContext: GlobalInspectionContext? = null) {
  val results: MutableList<ProblemDescriptor> = java.util.Collections.synchronizedList(ArrayList())

  fun registerProblem(problem: ProblemDescriptor) {
    results.add(problem)
  }
}
