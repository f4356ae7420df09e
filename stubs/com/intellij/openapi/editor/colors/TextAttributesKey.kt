// Stand-in for the IDE platform's TextAttributesKey: the name of a colour setting.
package com.intellij.openapi.editor.colors

class TextAttributesKey private constructor(val externalName: String) {
  companion object {
    @JvmStatic
    fun createTextAttributesKey(externalName: String): TextAttributesKey = TextAttributesKey(externalName)
  }
}
