// Stand-in for the IDE platform's JBSplitter: two components side by side, sharing the width equally, with a divider between them.
package com.intellij.ui

import java.awt.Dimension
import javax.swing.JComponent
import javax.swing.JPanel

/**
 * The width splits in equal halves around a 30-pixel divider; unlike the platform's splitter,
 * there is no proportion or dragging.
 */
open class JBSplitter : JPanel(null) {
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
    listOfNotNull(first, myDivider, second).forEach { add(it) }
    revalidate()
  }

  override fun doLayout() {
    val dividerWidth = myDivider.preferredSize.width
    val side = (width - dividerWidth) / 2
    first?.setBounds(0, 0, side, height)
    myDivider.setBounds(side, 0, dividerWidth, height)
    second?.setBounds(side + dividerWidth, 0, width - side - dividerWidth, height)
  }
}
