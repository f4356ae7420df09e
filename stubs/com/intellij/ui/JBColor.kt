// Stand-in for the IDE platform's JBColor: a colour for the light theme and one for the dark (idea.dark.editor); named theme colours
// take their default.
package com.intellij.ui

import java.awt.Color
import javax.swing.UIManager

/**
 * Fixed at construction; the platform's follows theme changes.
 */
class JBColor(regular: Color, val dark: Color) : Color(if (java.lang.Boolean.getBoolean("idea.dark.editor")) dark.rgb else regular.rgb, true) {
  companion object {
    @JvmStatic
    fun namedColor(propertyName: String, defaultColor: Color): Color = UIManager.getColor(propertyName) ?: defaultColor

    @JvmStatic
    fun background(): Color = UIManager.getColor("Panel.background") ?: Color.WHITE
  }
}
