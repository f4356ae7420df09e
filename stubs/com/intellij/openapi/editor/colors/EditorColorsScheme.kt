// Stand-in for the IDE platform's EditorColorsScheme: the attributes of a key (search results on a yellow background, else none).
package com.intellij.openapi.editor.colors

import com.intellij.openapi.editor.markup.TextAttributes
import java.awt.Color

class EditorColorsScheme {
  fun getAttributes(key: TextAttributesKey): TextAttributes? =
    if (key == EditorColors.SEARCH_RESULT_ATTRIBUTES) TextAttributes(backgroundColor = Color.YELLOW) else null
}
