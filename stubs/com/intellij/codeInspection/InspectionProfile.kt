// Stand-in for the IDE platform's InspectionProfile: the inspections to run and which are on.
package com.intellij.codeInspection

import com.intellij.codeInspection.ex.InspectionToolWrapper
import com.intellij.openapi.project.Project

interface InspectionProfile {
  fun getInspectionTool(shortName: String, project: Project?): InspectionToolWrapper?

  /** The short name of the one inspection this profile runs, null if it runs several. */
  val singleTool: String?
}
