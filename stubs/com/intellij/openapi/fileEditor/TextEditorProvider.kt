// Stand-in for the IDE platform's TextEditorProvider: the text editor showing an Editor.
package com.intellij.openapi.fileEditor

import com.intellij.openapi.editor.Editor
import javax.swing.JComponent

class TextEditorProvider private constructor() {
  fun getTextEditor(editor: Editor): TextEditor = object : TextEditor {
    override fun getEditor(): Editor = editor

    override fun getComponent(): JComponent = editor.component
  }

  companion object {
    private val instance = TextEditorProvider()

    @JvmStatic
    fun getInstance(): TextEditorProvider = instance
  }
}
