// Stand-in for the IDE platform's EditorUtil: the line at a height of an editor, and the editor font.
package com.intellij.openapi.editor.ex.util

import com.intellij.openapi.editor.Editor
import java.awt.Font

object EditorUtil {
  @JvmStatic
  fun yPositionToLogicalLine(editor: Editor, y: Int): Int = y / editor.lineHeight

  @JvmStatic
  fun getEditorFont(size: Int): Font = Font(Font.MONOSPACED, Font.PLAIN, size)

  @JvmStatic
  fun getEditorFont(): Font = getEditorFont(12)
}
