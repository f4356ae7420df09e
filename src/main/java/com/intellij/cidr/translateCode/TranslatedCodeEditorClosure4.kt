package com.intellij.cidr.translateCode

import com.intellij.util.ui.update.Activatable

// When the editor is shown, the translated side follows the source caret, while the translation matches the source
internal class TranslatedCodeEditorClosure4(private val editor: TranslatedCodeEditor, private val translatedFile: TranslatedFile) : Activatable {
  override fun showNotify() {
    // Scrolls only while the source is unchanged since the translation; otherwise the block lines
    // no longer match.
    if (editor.leftEditor.document.modificationStamp == translatedFile.srcFileModStamp) {
      editor.scrollRightEditorToLeftOffset(editor.leftEditor.caretModel.offset)
    }
  }
}
