// Stand-in for the IDE platform's RangeHighlighter: attributes over a range of a document, and what it paints in the gutter.
package com.intellij.openapi.editor.markup

class RangeHighlighter(val startOffset: Int, val endOffset: Int, val layer: Int, val textAttributes: TextAttributes?,
                       val targetArea: HighlighterTargetArea) {
  var lineMarkerRenderer: LineMarkerRenderer? = null
}
