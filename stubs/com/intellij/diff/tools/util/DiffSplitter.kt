// Stand-in for the IDE platform's DiffSplitter: a splitter whose divider is drawn by a painter (the links between two editors).
package com.intellij.diff.tools.util

import com.intellij.ui.JBSplitter
import java.awt.Graphics
import javax.swing.JComponent
import javax.swing.JPanel

open class DiffSplitter : JBSplitter() {
  private var painter: Painter? = null

  fun interface Painter {
    fun paint(g: Graphics, divider: JComponent)
  }

  override fun createDivider(): JPanel = object : JPanel() {
    init {
      preferredSize = java.awt.Dimension(30, 0)
    }

    override fun paintComponent(g: Graphics) {
      super.paintComponent(g)
      painter?.paint(g, this)
    }
  }

  fun setPainter(painter: Painter?) {
    this.painter = painter
  }

  fun repaintDivider() = myDivider.repaint()
}
