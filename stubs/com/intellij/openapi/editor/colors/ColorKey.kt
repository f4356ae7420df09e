// Stand-in for the IDE platform's ColorKey: the name of a colour of the editor's scheme.
package com.intellij.openapi.editor.colors

data class ColorKey(val externalName: String) {
  companion object {
    @JvmStatic
    fun createColorKey(externalName: String): ColorKey = ColorKey(externalName)
  }
}
