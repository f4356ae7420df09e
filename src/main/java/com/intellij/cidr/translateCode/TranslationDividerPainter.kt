package com.intellij.cidr.translateCode

import com.intellij.diff.tools.util.DiffSplitter
import com.intellij.openapi.editor.ex.EditorEx
import java.awt.Graphics
import java.awt.Polygon
import javax.swing.JComponent
import javax.swing.SwingUtilities

/** Draws, on the divider, a band from each block's source lines to each run of its translated lines, in the block's colour. */
class TranslationDividerPainter(
  private val leftEditor: EditorEx,
  private val rightEditor: EditorEx,
  private val info: TranslatedResultUiInfo,
) : DiffSplitter.Painter {
  override fun paint(g: Graphics, divider: JComponent) {
    // where line 0 of each side is, in the divider's coordinates (headers and scrolling included)
    val leftShift = -SwingUtilities.convertPoint(leftEditor.contentComponent, 0, 0, divider).y
    val rightShift = -SwingUtilities.convertPoint(rightEditor.contentComponent, 0, 0, divider).y
    for ((blockId, block) in info.blocksWithId()) {
      val (background, border) =
        if (blockId == info.highlightedBlockId) info.colorForCurrentBlock(blockId) else info.colorForBlock(blockId)
      val leftTop = leftEditor.visualLineToY(block.srcStartLine) - leftShift
      val leftBottom = leftEditor.visualLineToY(block.srcEndLine) - leftShift
      for (range in block.translatedRanges) {
        val rightTop = rightEditor.visualLineToY(range.first) - rightShift
        // `last` is exclusive, so the bottom is the top of the line after the run.
        val rightBottom = rightEditor.visualLineToY(range.last) - rightShift
        // The left edge spans the source lines and the right edge the run. Source 2..3 with run
        // 10..12 joins y(2)–y(3) to y(10)–y(12).
        val band = Polygon(intArrayOf(0, divider.width, divider.width, 0), intArrayOf(leftTop, rightTop, rightBottom, leftBottom), 4)
        background?.let { g.color = it; g.fillPolygon(band) }
        border?.let { g.color = it; g.drawPolygon(band) }
      }
    }
  }
}
