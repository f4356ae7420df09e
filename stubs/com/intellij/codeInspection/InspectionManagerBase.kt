// Stand-in for the IDE platform's InspectionManagerBase: the inspection manager knowing the name of the current profile.
package com.intellij.codeInspection

import com.intellij.openapi.project.Project
import com.intellij.profile.codeInspection.InspectionProjectProfileManager

abstract class InspectionManagerBase(project: Project) : InspectionManager(project) {
  fun getCurrentProfile(): String = InspectionProjectProfileManager.getInstance(project).currentProfile.name
}
