/*
 * Passes mouse moves over the splitter's divider to the source side's hover highlighter, as if
 * they were made in the source editor.
 */
package com.intellij.cidr.translateCode

import com.intellij.openapi.editor.event.EditorMouseEvent
import java.awt.event.MouseEvent
import java.awt.event.MouseMotionAdapter
import javax.swing.JPanel
import javax.swing.SwingUtilities

// The mouse over the divider highlights the block of the source line beside it
internal class TranslatedCodeEditorClosure7(
  private val editor: TranslatedCodeEditor,
  private val leftHoveredBlockHighlighter: TranslatedCodeEditor.HoveredBlockHighlighter,
  private val divider: JPanel,
) : MouseMotionAdapter() {
  override fun mouseMoved(e: MouseEvent) {
    // The event is rebased to the source editor's content component, so its y maps to that
    // editor's line at the pointer's height.
    val event = SwingUtilities.convertMouseEvent(divider, e, editor.leftEditor.contentComponent)
    leftHoveredBlockHighlighter.mouseMoved(EditorMouseEvent(editor.leftEditor, event))
  }
}
