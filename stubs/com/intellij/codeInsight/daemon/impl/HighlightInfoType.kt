// Stand-in for the IDE platform's HighlightInfoType: a kind of highlight, with its severity.
package com.intellij.codeInsight.daemon.impl

import com.intellij.lang.annotation.HighlightSeverity

class HighlightInfoType private constructor(val severity: HighlightSeverity) {
  companion object {
    @JvmField val INFORMATION = HighlightInfoType(HighlightSeverity.INFORMATION)
  }
}
