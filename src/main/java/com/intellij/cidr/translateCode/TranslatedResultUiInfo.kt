package com.intellij.cidr.translateCode

import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.editor.markup.RangeHighlighter
import com.intellij.ui.JBColor
import java.awt.Color

/**
 * A translation result as the editor shows it: blocks numbered in order, a colour for each (alternating, so neighbours differ),
 * the block under the mouse and its highlighters.
 */
class TranslatedResultUiInfo(val translationResult: CidrTranslationResult, private val leftEditor: EditorEx, private val rightEditor: EditorEx) {
  /**
   * The hovered block's index in the result's blocks; null when none is hovered.
   */
  var highlightedBlockId: Int? = null
  val currentBlockSrcHighlighters: MutableList<RangeHighlighter> = mutableListOf()
  val currentBlockTransHighlighters: MutableList<RangeHighlighter> = mutableListOf()

  /**
   * A block's id is its index in the blocks; every other lookup here uses that same index.
   */
  fun blocksWithId(): List<Pair<Int, CidrTranslatedCodeBlock>> = translationResult.blocks.mapIndexed { id, block -> id to block }

  fun blockById(blockId: Int?): CidrTranslatedCodeBlock? = blockId?.let { translationResult.blocks.getOrNull(it) }

  /**
   * The first block whose source lines hold line0; null when there is none.
   */
  fun blockIdForSrcLine0(line0: Int): Int? = translationResult.blocks.indexOfFirst { line0 in it.srcRange }.takeIf { it >= 0 }

  fun blockIdForTransLine0(line0: Int): Int? =
    translationResult.blocks.indexOfFirst { block -> block.translatedRanges.any { line0 >= it.first && line0 < it.last } }.takeIf { it >= 0 }

  /** Background and border colour of a block; no colour for no block. */
  fun colorForBlock(blockId: Int?): Pair<Color?, Color?> {
    if (blockId == null) return null to null
    // Colours go by id modulo 4, so ids 0 and 4 share one while consecutive ids always differ.
    val color = PALETTE[blockId % PALETTE.size]
    return color to color.darker()
  }

  /** The colours of the block under the mouse: stronger than its usual ones. */
  fun colorForCurrentBlock(blockId: Int?): Pair<Color?, Color?> {
    val (background, border) = colorForBlock(blockId)
    // The background is darkened once and the border twice, since the border is already darker.
    return background?.darker() to border?.darker()
  }

  /**
   * Removes the highlighters from both markup models, then empties the lists and the hovered id.
   */
  fun clearCurrentBlockHighlighters() {
    currentBlockSrcHighlighters.forEach { leftEditor.markupModel.removeHighlighter(it) }
    currentBlockTransHighlighters.forEach { rightEditor.markupModel.removeHighlighter(it) }
    currentBlockSrcHighlighters.clear()
    currentBlockTransHighlighters.clear()
    highlightedBlockId = null
  }

  companion object {
    private val PALETTE = listOf(
      JBColor(Color(0xE3F2FD), Color(0x1E3A5F)),
      JBColor(Color(0xFFF3E0), Color(0x5F3E1E)),
      JBColor(Color(0xE8F5E9), Color(0x1E5F2E)),
      JBColor(Color(0xF3E5F5), Color(0x4A1E5F)),
    )
  }
}
