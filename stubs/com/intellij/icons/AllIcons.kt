// Stand-in for the IDE platform's AllIcons: the icons the plug-in names, as blank placeholders.
package com.intellij.icons

import java.awt.image.BufferedImage
import javax.swing.Icon
import javax.swing.ImageIcon

object AllIcons {
  private fun blank(): Icon = ImageIcon(BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB))

  object Actions {
    @JvmField val Refresh: Icon = blank()
    @JvmField val Pause: Icon = blank()
    @JvmField val Resume: Icon = blank()
    @JvmField val Cancel: Icon = blank()
    @JvmField val Properties: Icon = blank()
    @JvmField val Annotate: Icon = blank()
    @JvmField val ProfileCPU: Icon = blank()
    @JvmField val ChangeView: Icon = blank()
  }

  object General {
    @JvmField val Settings: Icon = blank()
    @JvmField val InspectionsEye: Icon = blank()
    @JvmField val Information: Icon = blank()
  }
}
