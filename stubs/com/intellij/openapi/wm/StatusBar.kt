// Stand-in for the IDE platform's StatusBar: a project's widgets, made by the `statusBarWidgetFactory` extensions available for the
// project and the platform's own code-style widget; updateWidget repaints a widget's component.
package com.intellij.openapi.wm

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.psi.codeStyle.statusbar.CodeStyleStatusBarWidget
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import java.util.concurrent.ConcurrentHashMap

class StatusBar internal constructor(val project: Project) {
  private val widgets = ConcurrentHashMap<String, StatusBarWidget>()
  val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

  fun getWidget(id: String): StatusBarWidget? = widgets[id]

  val allWidgets: Collection<StatusBarWidget> get() = widgets.values

  /**
   * Only custom widgets are repainted here; other widgets are left as they are.
   */
  fun updateWidget(id: String) {
    (widgets[id] as? CustomStatusBarWidget)?.getComponent()?.repaint()
  }

  /** Makes the widgets of the registered factories available for the project (the IDE does it as the project's frame opens). */
  fun createWidgets() {
    for (factory in ExtensionPointName<StatusBarWidgetFactory>("com.intellij.statusBarWidgetFactory").extensionList) {
      if (factory.isAvailable(project)) widgets.computeIfAbsent(factory.getId()) { factory.createWidget(project, scope) }
    }
    widgets.computeIfAbsent(CodeStyleStatusBarWidget.ID) { CodeStyleStatusBarWidget(project) }
  }
}
