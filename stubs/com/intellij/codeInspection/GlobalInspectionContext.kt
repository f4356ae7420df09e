// Stand-in for the IDE platform's GlobalInspectionContext: a run of inspections on a scope, with the problems each reported
// and the data its inspections share (user data).
package com.intellij.codeInspection

import com.intellij.codeInspection.ex.InspectionProfileImpl
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.UserDataHolderBase

open class GlobalInspectionContext(val project: Project, val profile: InspectionProfileImpl) : UserDataHolderBase() {
  /** The problems found, by the short name of the inspection that reported them. */
  val problems: MutableMap<String, MutableList<ProblemDescriptor>> = LinkedHashMap()
}
