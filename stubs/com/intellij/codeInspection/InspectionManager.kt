// Stand-in for the IDE platform's InspectionManager: the project's inspection runs.
package com.intellij.codeInspection

import com.intellij.codeInspection.ex.InspectionManagerEx
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key

abstract class InspectionManager(val project: Project) {
  companion object {
    private val KEY = Key.create<InspectionManagerEx>("InspectionManager")

    @JvmStatic
    fun getInstance(project: Project): InspectionManager = synchronized(project) {
      project.getUserData(KEY) ?: InspectionManagerEx(project).also { project.putUserData(KEY, it) }
    }
  }
}
