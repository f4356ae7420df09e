// Stand-in for the IDE platform's HighlightInfo: what a highlighting pass shows over a range of a document, how bad it is and its
// text (a pass's highlighter carries it as its error-stripe tooltip); made by a builder of the highlight's type.
package com.intellij.codeInsight.daemon.impl

import com.intellij.lang.annotation.HighlightSeverity
import com.intellij.openapi.util.TextRange

class HighlightInfo private constructor(val severity: HighlightSeverity, val startOffset: Int, val endOffset: Int, val description: String?) {
  class Builder internal constructor(private var severity: HighlightSeverity) {
    private var range = TextRange(0, 0)
    private var description: String? = null

    fun range(range: TextRange): Builder = apply { this.range = range }

    fun severity(severity: HighlightSeverity): Builder = apply { this.severity = severity }

    fun descriptionAndTooltip(description: String): Builder = apply { this.description = description }

    /**
     * This is never null, whereas the platform's gives null when a highlight-info filter drops the
     * highlight.
     */
    fun create(): HighlightInfo? = HighlightInfo(severity, range.startOffset, range.endOffset, description)
  }

  companion object {
    @JvmStatic
    fun newHighlightInfo(type: HighlightInfoType): Builder = Builder(type.severity)
  }
}
