// Stand-in for the IDE platform's EmptyIcon: a blank icon of a size.
package com.intellij.util.ui

import java.awt.Component
import java.awt.Graphics
import javax.swing.Icon

class EmptyIcon private constructor(private val width: Int, private val height: Int) : Icon {
  override fun paintIcon(c: Component?, g: Graphics?, x: Int, y: Int) {}

  override fun getIconWidth(): Int = width

  override fun getIconHeight(): Int = height

  companion object {
    @JvmField
    val ICON_16: Icon = EmptyIcon(16, 16)

    @JvmStatic
    fun create(size: Int): Icon = EmptyIcon(size, size)
  }
}
