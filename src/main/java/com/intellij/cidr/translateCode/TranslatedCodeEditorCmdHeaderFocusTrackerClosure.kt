package com.intellij.cidr.translateCode

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.ex.FocusChangeListener

// Remembers which side had the focus last, for Escape in the arguments field
internal class TranslatedCodeEditorCmdHeaderFocusTrackerClosure(private val header: TranslatedCodeEditor.CmdHeader) : FocusChangeListener {
  override fun focusGained(editor: Editor) {
    // Updated on every focus gain, so it holds the side focused last.
    header.lastFocusedEditor.set(editor)
  }
}
