// Stand-in for the IDE platform's ActionManager: makes action toolbars.
package com.intellij.openapi.actionSystem

class ActionManager private constructor() {
  fun createActionToolbar(place: String, group: ActionGroup, horizontal: Boolean): ActionToolbar =
    ActionToolbar(place, group, horizontal)

  companion object {
    private val instance = ActionManager()

    @JvmStatic
    fun getInstance(): ActionManager = instance
  }
}
