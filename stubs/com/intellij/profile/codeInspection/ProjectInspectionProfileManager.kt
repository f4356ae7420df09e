// Stand-in for the IDE platform's ProjectInspectionProfileManager: the project's profiles by name (here the one current profile).
package com.intellij.profile.codeInspection

import com.intellij.codeInspection.ex.InspectionProfileImpl
import com.intellij.openapi.project.Project

class ProjectInspectionProfileManager internal constructor(project: Project) : InspectionProjectProfileManager(project) {
  /**
   * The name is ignored here; the platform looks the profile up by it.
   */
  fun getProfile(name: String): InspectionProfileImpl = currentProfile

  companion object {
    @JvmStatic
    fun getInstance(project: Project): ProjectInspectionProfileManager = forProject(project)
  }
}
