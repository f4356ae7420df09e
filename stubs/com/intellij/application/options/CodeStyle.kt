// Stand-in for the IDE platform's CodeStyle: the code style settings of each project.
package com.intellij.application.options

import com.intellij.openapi.project.Project
import com.intellij.psi.codeStyle.CodeStyleSettings
import java.util.WeakHashMap

object CodeStyle {
  private val settings = WeakHashMap<Project, CodeStyleSettings>()

  @JvmStatic
  fun getSettings(project: Project): CodeStyleSettings = synchronized(settings) { settings.getOrPut(project) { CodeStyleSettings() } }
}
