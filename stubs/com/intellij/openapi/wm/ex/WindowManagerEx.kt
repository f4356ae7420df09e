// Stand-in for the IDE platform's WindowManagerEx: the host opens no windows, so a project has no frame.
package com.intellij.openapi.wm.ex

import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.IdeFrame

class WindowManagerEx private constructor() {
  fun findFrameFor(project: Project?): IdeFrame? = null

  companion object {
    private val instance = WindowManagerEx()

    @JvmStatic
    fun getInstanceEx(): WindowManagerEx = instance
  }
}
