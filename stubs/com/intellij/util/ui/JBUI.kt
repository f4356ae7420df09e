// Stand-in for the IDE platform's JBUI: sizes (the host has no scaling).
package com.intellij.util.ui

import java.awt.Dimension

object JBUI {
  @JvmStatic
  fun size(width: Int, height: Int): Dimension = Dimension(width, height)
}
