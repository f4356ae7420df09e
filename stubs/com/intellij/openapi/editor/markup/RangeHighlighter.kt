// Stand-in for the IDE platform's RangeHighlighter: attributes over a range of a document, what it paints in the gutter and what it
// tells in the error stripe (a highlighting pass's HighlightInfo).
package com.intellij.openapi.editor.markup

class RangeHighlighter(val startOffset: Int, val endOffset: Int, val layer: Int, val textAttributes: TextAttributes?,
                       val targetArea: HighlighterTargetArea) {
  var lineMarkerRenderer: LineMarkerRenderer? = null
  var errorStripeTooltip: Any? = null
}
