// Stand-in for the IDE platform's WindowManager: one status bar per project.
package com.intellij.openapi.wm

import com.intellij.openapi.project.Project
import java.util.concurrent.ConcurrentHashMap

class WindowManager private constructor() {
  private val statusBars = ConcurrentHashMap<Project, StatusBar>()

  fun getStatusBar(project: Project): StatusBar? = statusBars.computeIfAbsent(project) { StatusBar(it) }

  /** The project's window: the host opens none. */
  fun getFrame(project: Project?): javax.swing.JFrame? = null

  companion object {
    private val instance = WindowManager()

    @JvmStatic
    fun getInstance(): WindowManager = instance
  }
}
