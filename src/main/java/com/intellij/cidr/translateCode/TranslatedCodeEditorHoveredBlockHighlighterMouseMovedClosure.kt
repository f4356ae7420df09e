/*
 * Draws a narrow strip at the gutter's right edge, and draws nothing once no block is hovered or
 * the source has shrunk.
 */
package com.intellij.cidr.translateCode

import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.markup.LineMarkerRenderer
import java.awt.Color
import java.awt.Graphics
import java.awt.Rectangle

// Marks the hovered block's translated lines [transStart, transEnd) in the gutter, in the block's colours
internal class TranslatedCodeEditorHoveredBlockHighlighterMouseMovedClosure(
  private val editor: TranslatedCodeEditor,
  private val transStart: Int,
  private val transEnd: Int,
  private val translationInfo: TranslatedResultUiInfo,
  private val bgColor: Color?,
  private val borderColor: Color?,
  private val leftDoc: Document,
  private val block: CidrTranslatedCodeBlock,
) : LineMarkerRenderer {
  override fun paint(editor: Editor, g: Graphics, r: Rectangle) {
    // After a source edit the block may span past the last line; a stale block like that is not
    // drawn.
    if (translationInfo.highlightedBlockId == null || block.srcEndLine > leftDoc.lineCount) return
    val top = editor.visualLineToY(transStart)
    val height = editor.visualLineToY(transEnd) - top
    val x = r.x + r.width - TranslatedCodeEditor.gutterLeftRectWidth
    bgColor?.let { g.color = it; g.fillRect(x, top, TranslatedCodeEditor.gutterLeftRectWidth, height) }
    // The rectangle is one pixel smaller because drawRect covers width+1 by height+1 pixels.
    borderColor?.let { g.color = it; g.drawRect(x, top, TranslatedCodeEditor.gutterLeftRectWidth - 1, height - 1) }
  }
}
