// Stand-in for the IDE platform's EditorColorsScheme: the attributes of a key (search results on a yellow background, else none) and
// the colours set in it.
package com.intellij.openapi.editor.colors

import com.intellij.openapi.editor.markup.TextAttributes
import java.awt.Color

class EditorColorsScheme {
  private val colors = HashMap<ColorKey, Color>()

  fun getColor(key: ColorKey): Color? = colors[key]

  fun setColor(key: ColorKey, color: Color?) {
    if (color == null) colors.remove(key) else colors[key] = color
  }

  /**
   * Fixed here; the platform reads any key from the scheme.
   */
  fun getAttributes(key: TextAttributesKey): TextAttributes? =
    if (key == EditorColors.SEARCH_RESULT_ATTRIBUTES) TextAttributes(backgroundColor = Color.YELLOW) else null
}
