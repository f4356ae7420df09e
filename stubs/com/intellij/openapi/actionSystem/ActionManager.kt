// Stand-in for the IDE platform's ActionManager: makes action toolbars; the actions registered in the loaded plugin.xml files,
// by id (one instance each).
package com.intellij.openapi.actionSystem

import com.intellij.openapi.application.ApplicationManager
import java.util.concurrent.ConcurrentHashMap

class ActionManager private constructor() {
  private val actions = ConcurrentHashMap<String, AnAction>()

  fun createActionToolbar(place: String, group: ActionGroup, horizontal: Boolean): ActionToolbar =
    ActionToolbar(place, group, horizontal)

  fun getAction(id: String): AnAction? {
    val className = ApplicationManager.getApplication().plugins.firstNotNullOfOrNull { it.actions[id] } ?: return null
    return actions.computeIfAbsent(id) { Class.forName(className).getDeclaredConstructor().newInstance() as AnAction }
  }

  companion object {
    private val instance = ActionManager()

    @JvmStatic
    fun getInstance(): ActionManager = instance
  }
}
