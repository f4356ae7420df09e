// Stand-in for the IDE platform's EditorMouseEvent: a mouse event in an editor.
package com.intellij.openapi.editor.event

import com.intellij.openapi.editor.Editor
import java.awt.event.MouseEvent

class EditorMouseEvent(private val editor: Editor, val mouseEvent: MouseEvent) {
  fun getEditor(): Editor = editor
}
