// Stand-in for the IDE platform's EditorGutterComponentEx: the gutter beside an editor's text; it paints the line-marker renderers
// of the editor's highlighters.
package com.intellij.openapi.editor.ex

import com.intellij.openapi.editor.Editor
import java.awt.Dimension
import java.awt.Graphics
import java.awt.Rectangle
import javax.swing.JComponent

class EditorGutterComponentEx(private val editor: Editor) : JComponent() {
  var rightFreePaintersAreaState: EditorGutterFreePainterAreaState = EditorGutterFreePainterAreaState.ON_DEMAND

  /**
   * This stub fixes the width at 40 pixels with the right free-painters area shown, else 30,
   * unlike the platform, which sizes it to its contents.
   */
  override fun getPreferredSize(): Dimension = Dimension(if (rightFreePaintersAreaState == EditorGutterFreePainterAreaState.SHOW) 40 else 30, 0)

  override fun paintComponent(g: Graphics) {
    g.color = editor.colorsScheme.getColor(com.intellij.openapi.editor.colors.EditorColors.GUTTER_BACKGROUND) ?: background
    g.fillRect(0, 0, width, height)
    val document = editor.document
    for (highlighter in editor.markupModel.allHighlighters) {
      val renderer = highlighter.lineMarkerRenderer ?: continue
      val top = editor.visualLineToY(document.getLineNumber(highlighter.startOffset))
      val bottom = editor.visualLineToY(document.getLineNumber(highlighter.endOffset)) + editor.lineHeight
      renderer.paint(editor, g, Rectangle(width - 8, top, 8, bottom - top))
    }
  }
}
