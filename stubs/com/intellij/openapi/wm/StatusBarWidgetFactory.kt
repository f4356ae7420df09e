// Stand-in for the IDE platform's StatusBarWidgetFactory (extension `statusBarWidgetFactory`): makes a project's widget where available.
package com.intellij.openapi.wm

import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope

interface StatusBarWidgetFactory {
  fun getId(): String

  fun getDisplayName(): String

  fun isAvailable(project: Project): Boolean

  fun createWidget(project: Project, scope: CoroutineScope): StatusBarWidget
}
