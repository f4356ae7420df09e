// Stand-in for the IDE platform's InspectionProjectProfileManager: the project's profile manager.
package com.intellij.profile.codeInspection

import com.intellij.openapi.project.Project

open class InspectionProjectProfileManager internal constructor(project: Project) : InspectionProfileManager(project) {
  companion object {
    @JvmStatic
    fun getInstance(project: Project): InspectionProjectProfileManager = forProject(project)
  }
}
