// Stand-in for the IDE platform's GlobalInspectionContextBase: a run of a profile's inspections, knowing the tools it runs.
package com.intellij.codeInspection.ex

import com.intellij.codeInspection.GlobalInspectionContext
import com.intellij.openapi.project.Project

open class GlobalInspectionContextBase(project: Project, profile: InspectionProfileImpl) : GlobalInspectionContext(project, profile) {
  /** The enabled tools of the run, by short name. */
  fun getTools(): Map<String, Tools> =
    profile.tools.filter { profile.isToolEnabled(it.shortName) }.associate { wrapper -> wrapper.shortName to Tools { wrapper } }
}
