// Stand-in for the IDE platform's ActionToolbar: a row (or column) of buttons performing a group's actions, shown as each action's
// update presents it.
package com.intellij.openapi.actionSystem

import java.awt.Dimension
import java.awt.FlowLayout
import javax.swing.BoxLayout
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JPanel

class ActionToolbar internal constructor(val place: String, group: ActionGroup, horizontal: Boolean) {
  var targetComponent: JComponent? = null

  val component: JComponent = JPanel().apply {
    layout = if (horizontal) FlowLayout(FlowLayout.LEFT) else BoxLayout(this, BoxLayout.PAGE_AXIS)
    for (action in group.getChildren(null)) {
      val presentation = action.templatePresentation
      action.update(AnActionEvent(null, DataContext.EMPTY_CONTEXT, presentation))
      add(JButton(presentation.text, presentation.icon).apply {
        toolTipText = presentation.text
        addActionListener { action.actionPerformed(AnActionEvent(null, DataContext.EMPTY_CONTEXT, presentation)) }
      })
    }
  }

  companion object {
    @JvmField
    val DEFAULT_MINIMUM_BUTTON_SIZE = Dimension(22, 22)
  }
}
