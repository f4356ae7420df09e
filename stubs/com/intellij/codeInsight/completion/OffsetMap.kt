// Stand-in for the IDE platform's OffsetMap: named offsets of an insertion.
package com.intellij.codeInsight.completion

class OffsetMap {
  /**
   * Offsets are plain ints here, so they stay put when the document is edited; the platform's
   * OffsetMap keeps range markers, which move with edits.
   */
  private val offsets = HashMap<OffsetKey, Int>()

  fun addOffset(key: OffsetKey, offset: Int) {
    offsets[key] = offset
  }

  fun getOffset(key: OffsetKey): Int = offsets[key] ?: -1
}
