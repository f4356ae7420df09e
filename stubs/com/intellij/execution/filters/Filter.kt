// Stand-in for the IDE platform's console Filter: marks a range of a printed line with text attributes.
package com.intellij.execution.filters

import com.intellij.openapi.editor.markup.TextAttributes

fun interface Filter {
  fun applyFilter(line: String, entireLength: Int): Result?

  class Result(val highlightStartOffset: Int, val highlightEndOffset: Int, val hyperlinkInfo: Any?,
               val highlightAttributes: TextAttributes?)
}
