// Stand-in for the IDE platform's EditorColors: the keys the plug-in names.
package com.intellij.openapi.editor.colors

object EditorColors {
  @JvmField
  val SEARCH_RESULT_ATTRIBUTES: TextAttributesKey = TextAttributesKey.createTextAttributesKey("SEARCH_RESULT_ATTRIBUTES")

  @JvmField
  val GUTTER_BACKGROUND: ColorKey = ColorKey.createColorKey("GUTTER_BACKGROUND")
}
