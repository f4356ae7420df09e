// Stand-in for the IDE platform's ParameterInfoUIContext: the parameter-info popup's row being filled: its text with the
// current parameter highlighted.
package com.intellij.lang.parameterInfo

import java.awt.Color

interface ParameterInfoUIContext {
  val defaultParameterColor: Color

  fun setupUIComponentPresentation(text: String, highlightStartOffset: Int, highlightEndOffset: Int, isDisabled: Boolean, strikeout: Boolean,
                                   isDisabledBeforeHighlight: Boolean, background: Color): String
}
