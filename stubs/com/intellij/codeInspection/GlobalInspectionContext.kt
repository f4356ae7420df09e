// Stand-in for the IDE platform's GlobalInspectionContext: a run of inspections on a scope, with the problems each reported.
package com.intellij.codeInspection

import com.intellij.codeInspection.ex.InspectionProfileImpl
import com.intellij.openapi.project.Project

class GlobalInspectionContext(val project: Project, val profile: InspectionProfileImpl) {
  /** The problems found, by the short name of the inspection that reported them. */
  val problems: MutableMap<String, MutableList<ProblemDescriptor>> = LinkedHashMap()
}
