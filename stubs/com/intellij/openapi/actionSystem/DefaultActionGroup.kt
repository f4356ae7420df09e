// Stand-in for the IDE platform's DefaultActionGroup: a list of actions.
package com.intellij.openapi.actionSystem

open class DefaultActionGroup(vararg actions: AnAction) : ActionGroup() {
  private val actions = actions.toMutableList()

  fun getChildActions(): List<AnAction> = actions.toList()

  fun add(action: AnAction) {
    actions.add(action)
  }

  override fun getChildren(e: AnActionEvent?): Array<AnAction> = actions.toTypedArray()
}
