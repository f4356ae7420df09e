// Stand-in for the IDE platform's ListPopup: a popup listing a step's values as buttons; a click on a selectable one chooses it.
package com.intellij.openapi.ui.popup

import javax.swing.BoxLayout
import javax.swing.JButton
import javax.swing.JPanel

class ListPopup(val step: ListPopupStep<Any?>) : JBPopup(JPanel()) {
  init {
    content.layout = BoxLayout(content, BoxLayout.PAGE_AXIS)
    for (value in step.getValues()) {
      content.add(JButton(step.getTextFor(value), step.getIconFor(value)).apply {
        isEnabled = step.isSelectable(value)
        addActionListener {
          cancel()
          handleSelect(value)
        }
      })
    }
  }

  /** Chooses the value as a click on it does. */
  fun handleSelect(value: Any?) {
    if (step.isSelectable(value)) step.onChosen(value, true)
  }
}
