// Stand-in for the IDE platform's WindowManager: one status bar per project.
package com.intellij.openapi.wm

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NotNullLazyKey

class WindowManager private constructor() {
  private val statusBars = NotNullLazyKey.createLazyKey<StatusBar, Project>("StatusBar") { StatusBar(it) }

  /**
   * Never null here; the IDE gives null for a project without a frame.
   */
  fun getStatusBar(project: Project): StatusBar? = statusBars.getValue(project)

  /** The project's window: the host opens none. */
  fun getFrame(project: Project?): javax.swing.JFrame? = null

  companion object {
    private val instance = WindowManager()

    @JvmStatic
    fun getInstance(): WindowManager = instance
  }
}
