// Stand-in for the IDE platform's CodeStyleSettingsManager: the project's code style; tells its listeners when it changes.
package com.intellij.psi.codeStyle

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NotNullLazyKey
import java.util.concurrent.CopyOnWriteArrayList

/**
 * One manager per project, made on first use; listeners stay subscribed, and each notification
 * calls them all.
 */
class CodeStyleSettingsManager private constructor(val project: Project) {
  private val listeners = CopyOnWriteArrayList<CodeStyleSettingsListener>()

  fun subscribe(listener: CodeStyleSettingsListener) {
    listeners.add(listener)
  }

  fun notifyCodeStyleSettingsChanged() = listeners.forEach { it.codeStyleSettingsChanged(CodeStyleSettingsChangeEvent(project)) }

  companion object {
    private val KEY = NotNullLazyKey.createLazyKey<CodeStyleSettingsManager, Project>("CodeStyleSettingsManager") { CodeStyleSettingsManager(it) }

    @JvmStatic
    fun getInstance(project: Project): CodeStyleSettingsManager = KEY.getValue(project)
  }
}
