// Stand-in for the IDE platform's PlatformIcons: blank placeholders (the art is not part of the sources).
package com.intellij.util

import java.awt.image.BufferedImage
import javax.swing.Icon
import javax.swing.ImageIcon

object PlatformIcons {
  @JvmField
  val FOLDER_ICON: Icon = ImageIcon(BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB))
}
