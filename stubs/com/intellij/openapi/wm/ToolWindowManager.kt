// Stand-in for the IDE platform's ToolWindowManager: a project's tool windows, one for each `toolWindow` of the loaded plugin.xml files.
package com.intellij.openapi.wm

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NotNullLazyKey

class ToolWindowManager private constructor(project: Project) {
  private val toolWindows: Map<String, ToolWindow> =
    ApplicationManager.getApplication().plugins.flatMap { it.toolWindows }.associateWith { ToolWindow(it, project) }

  fun getToolWindow(id: String?): ToolWindow? = toolWindows[id]

  val toolWindowIds: Array<String> get() = toolWindows.keys.toTypedArray()

  companion object {
    private val KEY = NotNullLazyKey.createLazyKey<ToolWindowManager, Project>("ToolWindowManager") { ToolWindowManager(it) }

    @JvmStatic
    fun getInstance(project: Project): ToolWindowManager = KEY.getValue(project)
  }
}
