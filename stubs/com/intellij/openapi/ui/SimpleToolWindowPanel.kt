// Stand-in for the IDE platform's SimpleToolWindowPanel: a panel whose content fills it, with an optional toolbar at its side.
package com.intellij.openapi.ui

import java.awt.BorderLayout
import javax.swing.JComponent
import javax.swing.JPanel

open class SimpleToolWindowPanel(private val vertical: Boolean, borderless: Boolean = false) : JPanel(BorderLayout()) {
  fun setToolbar(toolbar: JComponent?) {
    // A second call adds another toolbar; the platform replaces the first.
    if (toolbar != null) add(toolbar, if (vertical) BorderLayout.NORTH else BorderLayout.WEST)
  }
}
