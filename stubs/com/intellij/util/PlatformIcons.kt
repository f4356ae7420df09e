// Stand-in for the IDE platform's PlatformIcons: blank placeholders (the art is not part of the sources).
package com.intellij.util

import com.intellij.util.ui.EmptyIcon
import javax.swing.Icon

object PlatformIcons {
  @JvmField
  val FOLDER_ICON: Icon = EmptyIcon.create(16)
}
