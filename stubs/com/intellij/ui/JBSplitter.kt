// Stand-in for the IDE platform's JBSplitter: two components side by side with a divider between them.
package com.intellij.ui

import java.awt.Dimension
import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import javax.swing.JComponent
import javax.swing.JPanel

open class JBSplitter : JPanel(GridBagLayout()) {
  protected val myDivider: JPanel = createDivider()
  private var first: JComponent? = null
  private var second: JComponent? = null

  protected open fun createDivider(): JPanel = JPanel().apply { preferredSize = Dimension(30, 0) }

  fun setFirstComponent(component: JComponent?) {
    first = component
    layoutComponents()
  }

  fun setSecondComponent(component: JComponent?) {
    second = component
    layoutComponents()
  }

  private fun layoutComponents() {
    removeAll()
    val c = GridBagConstraints().apply { fill = GridBagConstraints.BOTH; weighty = 1.0 }
    first?.let { add(it, c.apply { gridx = 0; weightx = 0.5 }) }
    add(myDivider, c.apply { gridx = 1; weightx = 0.0 })
    second?.let { add(it, c.apply { gridx = 2; weightx = 0.5 }) }
    revalidate()
  }
}
