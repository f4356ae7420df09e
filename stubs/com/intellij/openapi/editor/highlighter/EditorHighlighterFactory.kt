// Stand-in for the IDE platform's EditorHighlighterFactory: the highlighter of a file type.
package com.intellij.openapi.editor.highlighter

import com.intellij.openapi.editor.colors.EditorColorsScheme
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.project.Project

class EditorHighlighterFactory private constructor() {
  /**
   * The scheme and project are ignored here, unlike the platform.
   */
  fun createEditorHighlighter(fileType: FileType, scheme: EditorColorsScheme, project: Project?): EditorHighlighter = EditorHighlighter(fileType)

  companion object {
    private val instance = EditorHighlighterFactory()

    @JvmStatic
    fun getInstance(): EditorHighlighterFactory = instance
  }
}
