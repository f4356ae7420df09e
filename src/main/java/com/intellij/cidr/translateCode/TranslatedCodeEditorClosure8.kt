package com.intellij.cidr.translateCode

import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent

// Leaving the divider drops the hovered block's highlighting
internal class TranslatedCodeEditorClosure8(private val editor: TranslatedCodeEditor) : MouseAdapter() {
  override fun mouseExited(e: MouseEvent) {
    // Clears the hover, then repaints so the divider drops the block's stronger colours.
    editor.myTranslationInfo.get().clearCurrentBlockHighlighters()
    editor.mySplitter.repaintDivider()
  }
}
