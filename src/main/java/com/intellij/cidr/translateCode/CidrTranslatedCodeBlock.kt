package com.intellij.cidr.translateCode

/**
 * Source lines [srcStartLine, srcEndLine) (0-based) and the runs of translated lines made from them; each run is
 * `start..end` with `end` exclusive.
 */
data class CidrTranslatedCodeBlock(val srcStartLine: Int, val srcEndLine: Int, val translatedRanges: List<IntRange>) {
  /**
   * srcStartLine 3 and srcEndLine 4 give 3..3. Unlike this range, the translated ranges use `last`
   * as an exclusive end.
   */
  val srcRange: IntRange get() = srcStartLine until srcEndLine
}
