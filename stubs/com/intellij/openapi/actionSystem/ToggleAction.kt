// Stand-in for the IDE platform's ToggleAction: an action with an on/off state that performing flips.
package com.intellij.openapi.actionSystem

abstract class ToggleAction(text: String? = null) : AnAction() {
  init {
    templatePresentation.text = text
  }

  abstract fun isSelected(e: AnActionEvent): Boolean

  abstract fun setSelected(e: AnActionEvent, state: Boolean)

  override fun actionPerformed(e: AnActionEvent) = setSelected(e, !isSelected(e))
}
