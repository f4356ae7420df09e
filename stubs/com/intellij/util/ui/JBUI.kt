// Stand-in for the IDE platform's JBUI: sizes (the host has no scaling).
package com.intellij.util.ui

import java.awt.Dimension

object JBUI {
  @JvmStatic
  fun size(width: Int, height: Int): Dimension = Dimension(width, height)

  object Fonts {
    @JvmStatic
    fun label(): java.awt.Font = javax.swing.UIManager.getFont("Label.font") ?: java.awt.Font(java.awt.Font.DIALOG, java.awt.Font.PLAIN, 13)
  }
}
