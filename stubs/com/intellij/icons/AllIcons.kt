// Stand-in for the IDE platform's AllIcons: the icons the plug-in names, as blank placeholders.
package com.intellij.icons

import com.intellij.util.ui.EmptyIcon
import javax.swing.Icon

object AllIcons {
  /**
   * Every icon here is the same blank 16-pixel EmptyIcon, unlike the platform's drawn icons.
   */
  private fun blank(): Icon = EmptyIcon.ICON_16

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
