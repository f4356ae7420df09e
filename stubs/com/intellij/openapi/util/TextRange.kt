// Stand-in for the IDE platform's TextRange: the offsets [startOffset, endOffset) of a text.
package com.intellij.openapi.util

/**
 * Unlike the platform's TextRange, which rejects a start after the end, this stub accepts any pair
 * of offsets.
 */
data class TextRange(val startOffset: Int, val endOffset: Int) {
  companion object {
    @JvmStatic
    fun create(startOffset: Int, endOffset: Int): TextRange = TextRange(startOffset, endOffset)
  }

  val isEmpty: Boolean get() = startOffset >= endOffset
  val length: Int get() = endOffset - startOffset

  fun substring(text: String): String = text.substring(startOffset, endOffset)

  fun contains(offset: Int): Boolean = offset in startOffset until endOffset

  fun contains(range: TextRange): Boolean = startOffset <= range.startOffset && range.endOffset <= endOffset

  fun intersects(range: TextRange): Boolean = startOffset <= range.endOffset && range.startOffset <= endOffset
  fun union(range: TextRange): TextRange = TextRange(minOf(startOffset, range.startOffset), maxOf(endOffset, range.endOffset))
}
