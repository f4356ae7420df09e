// Stand-in for the IDE platform's InspectionManager: the project's inspection runs.
package com.intellij.codeInspection

import com.intellij.codeInspection.ex.InspectionManagerEx
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NotNullLazyKey

abstract class InspectionManager(val project: Project) {
  companion object {
    /**
     * Kept here in the project's user data; the platform gets it as a project service.
     */
    private val KEY = NotNullLazyKey.createLazyKey<InspectionManagerEx, Project>("InspectionManager") { InspectionManagerEx(it) }

    @JvmStatic
    fun getInstance(project: Project): InspectionManager = KEY.getValue(project)
  }
}
