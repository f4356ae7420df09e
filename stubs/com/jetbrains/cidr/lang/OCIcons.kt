// Stand-in for the C++ front end's OCIcons: the icons of code elements with their marks (static, const, visibility); the art is
// not part of the sources, so the marks are blank placeholders and a marked icon is its base icon.
package com.jetbrains.cidr.lang

import com.jetbrains.cidr.lang.symbols.OCVisibility
import java.awt.image.BufferedImage
import javax.swing.Icon
import javax.swing.ImageIcon

object OCIcons {
  private val FUNCTION: Icon = ImageIcon(BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB))

  @JvmStatic
  fun getStaticIcon(base: Icon): Icon = base

  @JvmStatic
  fun getConstIcon(base: Icon): Icon = base

  @JvmStatic
  fun getVisibilityIcon(visibility: OCVisibility?, base: Icon?): Icon? = base

  @JvmStatic
  fun getFunctionIcon(isStatic: Boolean, isAbstract: Boolean, isFinal: Boolean, visibility: OCVisibility?): Icon = FUNCTION
}
