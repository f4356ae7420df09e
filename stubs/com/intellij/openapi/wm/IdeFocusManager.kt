// Stand-in for the IDE platform's IdeFocusManager: moves the keyboard focus.
package com.intellij.openapi.wm

import com.intellij.openapi.project.Project
import java.awt.Component

class IdeFocusManager private constructor() {
  /**
   * The forced argument is ignored in this stub.
   */
  fun requestFocus(c: Component, forced: Boolean) = c.requestFocusInWindow()

  companion object {
    private val instance = IdeFocusManager()

    @JvmStatic
    fun getInstance(project: Project?): IdeFocusManager = instance
  }
}
