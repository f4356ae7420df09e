package com.intellij.cidr.translateCode

import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener

// An edit of the source makes the blocks stale: their colours go until the translation is refreshed
internal class TranslatedCodeEditorClosure9(private val editor: TranslatedCodeEditor) : DocumentListener {
  override fun documentChanged(event: DocumentEvent) {
    // Both sides lose their block colours because the blocks' lines no longer match the edited
    // source.
    editor.removeHighlighters(editor.leftEditor)
    editor.removeHighlighters(editor.rightEditor)
    editor.myTranslationInfo.get().clearCurrentBlockHighlighters()
    // The repaint drops the hovered block's stronger colours from the divider.
    editor.mySplitter.repaintDivider()
  }
}
