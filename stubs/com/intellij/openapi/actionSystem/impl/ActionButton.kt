// Stand-in for the IDE platform's ActionButton: a button that performs an action in the data context of its component.
package com.intellij.openapi.actionSystem.impl

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Presentation
import java.awt.Dimension
import javax.swing.JButton

class ActionButton(private val action: AnAction, presentation: Presentation, val place: String, minimumSize: Dimension) : JButton() {
  init {
    icon = presentation.icon
    toolTipText = presentation.text
    this.minimumSize = minimumSize
    addActionListener { click() }
  }

  /**
   * Always performs with no project or data, unlike the platform's data context.
   */
  fun click() = action.actionPerformed(AnActionEvent(null))
}
