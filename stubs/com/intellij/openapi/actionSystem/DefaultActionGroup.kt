// Stand-in for the IDE platform's DefaultActionGroup: a list of actions.
package com.intellij.openapi.actionSystem

class DefaultActionGroup(vararg actions: AnAction) {
  private val actions = actions.toMutableList()

  fun getChildActions(): List<AnAction> = actions.toList()

  fun add(action: AnAction) {
    actions.add(action)
  }
}
