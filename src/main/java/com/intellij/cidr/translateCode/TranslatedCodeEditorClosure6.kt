package com.intellij.cidr.translateCode

import com.intellij.openapi.editor.ScrollType
import com.intellij.openapi.editor.ex.util.EditorUtil
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent

// A click in the translated side's gutter moves the source caret to the lines its block comes from
internal class TranslatedCodeEditorClosure6(private val editor: TranslatedCodeEditor) : MouseAdapter() {
  override fun mouseClicked(e: MouseEvent) {
    // The click's y becomes a 0-based line of the translated side.
    val line0 = EditorUtil.yPositionToLogicalLine(editor.rightEditor, e.y)
    val info = editor.myTranslationInfo.get()
    // A line in no block's run does nothing.
    val block = info.blockById(info.blockIdForTransLine0(line0)) ?: return
    // The caret goes to the start of the block's first source line.
    editor.leftEditor.caretModel.moveToOffset(editor.leftEditor.document.getLineStartOffset(block.srcStartLine))
    editor.leftEditor.scrollingModel.scrollToCaret(ScrollType.MAKE_VISIBLE)
  }
}
