// Stand-in for the IDE platform's IconUtil: a grey copy of an icon.
package com.intellij.util

import java.awt.image.BufferedImage
import javax.swing.GrayFilter
import javax.swing.Icon
import javax.swing.ImageIcon

object IconUtil {
  @JvmStatic
  fun desaturate(icon: Icon): Icon {
    val image = BufferedImage(maxOf(icon.iconWidth, 1), maxOf(icon.iconHeight, 1), BufferedImage.TYPE_INT_ARGB)
    val g = image.createGraphics()
    icon.paintIcon(null, g, 0, 0)
    g.dispose()
    return ImageIcon(GrayFilter.createDisabledImage(image))
  }
}
