// Stand-in for the IDE platform's ActionToolbar: a row (or column) of buttons performing a group's actions (in the project of its
// data context), shown as each action's update presents it.
package com.intellij.openapi.actionSystem

import com.intellij.openapi.project.Project
import java.awt.Component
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
      // Updates once, with no project, when built; the platform updates toolbar actions again and
      // again.
      action.update(AnActionEvent(null, DataContext.EMPTY_CONTEXT, presentation))
      add(JButton(presentation.text, presentation.icon).apply {
        toolTipText = presentation.text
        addActionListener { action.actionPerformed(AnActionEvent(project, DataContext.EMPTY_CONTEXT, presentation)) }
      })
    }
  }

  /** The project of the toolbar's data context: the one its target component, or a component holding it, gives (a tool window's tab). */
  private val project: Project?
    get() = generateSequence<Component>(targetComponent) { it.parent }
      .firstNotNullOfOrNull { (it as? JComponent)?.getClientProperty(Project::class.java) as Project? }

  companion object {
    @JvmField
    val DEFAULT_MINIMUM_BUTTON_SIZE = Dimension(22, 22)
  }
}
