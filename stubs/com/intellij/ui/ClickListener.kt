// Stand-in for the IDE platform's ClickListener: calls onClick for mouse clicks on the components it is installed on.
package com.intellij.ui

import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.JComponent

abstract class ClickListener {
  abstract fun onClick(e: MouseEvent, clickCount: Int): Boolean

  /**
   * allowDragWhileClicking is ignored here; the platform's honours it.
   */
  fun installOn(c: JComponent, allowDragWhileClicking: Boolean = false) {
    c.addMouseListener(object : MouseAdapter() {
      override fun mouseClicked(e: MouseEvent) {
        if (onClick(e, e.clickCount)) e.consume()
      }
    })
  }
}
