// Stand-in for the IDE platform's DumbAwareAction: an action that may run while indexes are built.
package com.intellij.openapi.project

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import java.util.function.Consumer
import javax.swing.Icon

abstract class DumbAwareAction : AnAction {
  constructor() : super()

  constructor(text: String?, description: String?, icon: Icon?) : super(text, description, icon)

  companion object {
    /** An action of the given text doing [actionPerformed]. */
    @JvmStatic
    fun create(text: String, actionPerformed: Consumer<in AnActionEvent>): DumbAwareAction = object : DumbAwareAction(text, null, null) {
      override fun actionPerformed(e: AnActionEvent) = actionPerformed.accept(e)
    }
  }
}
