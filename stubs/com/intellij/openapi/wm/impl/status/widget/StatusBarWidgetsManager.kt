// Stand-in for the IDE platform's StatusBarWidgetsManager (a light project service): updates the widget a factory made in the
// project's status bar.
package com.intellij.openapi.wm.impl.status.widget

import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.StatusBarWidgetFactory
import com.intellij.openapi.wm.WindowManager

@Service
class StatusBarWidgetsManager(private val project: Project) {
  fun updateWidget(factoryClass: Class<out StatusBarWidgetFactory>) {
    val factory = factoryClass.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
    // Only repaints; the platform also adds or drops the widget by isAvailable.
    WindowManager.getInstance().getStatusBar(project)?.updateWidget(factory.getId())
  }
}
