// Stand-in for the IDE platform's EditorColorsManager: the editor's colour scheme is dark when the system property idea.dark.editor is true; its
// global scheme gives the attributes of the keys.
package com.intellij.openapi.editor.colors

class EditorColorsManager private constructor() {
  /**
   * Read from a system property here, not from the scheme's background as the platform does.
   */
  val isDarkEditor: Boolean get() = java.lang.Boolean.getBoolean("idea.dark.editor")
  private val globalScheme = EditorColorsScheme()

  fun getGlobalScheme(): EditorColorsScheme = globalScheme

  companion object {
    @JvmField
    val TOPIC: com.intellij.util.messages.Topic<EditorColorsListener> = com.intellij.util.messages.Topic("editor colors", EditorColorsListener::class.java)

    private val instance = EditorColorsManager()

    @JvmStatic
    fun getInstance(): EditorColorsManager = instance
  }
}
