// Stand-in for the IDE platform's MarkupModel: the highlighters of an editor.
package com.intellij.openapi.editor.markup

interface MarkupModel {
  val allHighlighters: Array<RangeHighlighter>

  fun addRangeHighlighter(startOffset: Int, endOffset: Int, layer: Int, textAttributes: TextAttributes?, targetArea: HighlighterTargetArea): RangeHighlighter

  fun removeHighlighter(highlighter: RangeHighlighter)
}
