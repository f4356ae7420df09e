// Stand-in for the IDE platform's GlobalInspectionTool: an inspection run on a scope of files at once.
package com.intellij.codeInspection

import com.intellij.analysis.AnalysisScope

abstract class GlobalInspectionTool : InspectionProfileEntry() {
  open fun getStaticDescription(): String? = null

  open fun isReadActionNeeded(): Boolean = true

  abstract fun runInspection(scope: AnalysisScope,
                             manager: InspectionManager,
                             globalContext: GlobalInspectionContext,
                             problemDescriptionsProcessor: ProblemDescriptionsProcessor)
}
