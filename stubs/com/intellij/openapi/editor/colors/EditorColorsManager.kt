// Stand-in for the IDE platform's EditorColorsManager: the editor's colour scheme is dark when the system property idea.dark.editor is true.
package com.intellij.openapi.editor.colors

class EditorColorsManager private constructor() {
  val isDarkEditor: Boolean get() = java.lang.Boolean.getBoolean("idea.dark.editor")

  companion object {
    private val instance = EditorColorsManager()

    @JvmStatic
    fun getInstance(): EditorColorsManager = instance
  }
}
