/*
 * Custom code style settings kept under the name OCCodeStyleSettings in a CodeStyleSettings
 * container; the header guard pattern starts from OCHeaderGuardUtil's default.
 */
package com.jetbrains.cidr.lang.settings

import com.intellij.psi.codeStyle.CodeStyleSettings
import com.intellij.psi.codeStyle.CustomCodeStyleSettings
import com.jetbrains.cidr.lang.preprocessor.OCHeaderGuardUtil

class OCCodeStyleSettings(container: CodeStyleSettings) : CustomCodeStyleSettings("OCCodeStyleSettings", container) {
  /** The Velocity pattern new header guards are named by. */
  @JvmField
  var HEADER_GUARD_STYLE_PATTERN: String = OCHeaderGuardUtil.DEFAULT_HEADER_GUARD_STYLE_PATTERN
}
