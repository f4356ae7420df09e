// Stand-in for the IDE platform's CommonCodeStyleSettings: holds the indent options of a code style.
package com.intellij.psi.codeStyle

class CommonCodeStyleSettings {
  /** How lines are indented: sizes in columns, and whether tabs are written. */
  class IndentOptions {
    @JvmField var INDENT_SIZE: Int = 4
    @JvmField var CONTINUATION_INDENT_SIZE: Int = 8
    @JvmField var TAB_SIZE: Int = 4
    @JvmField var USE_TAB_CHARACTER: Boolean = false

    fun copy(): IndentOptions = IndentOptions().also {
      it.INDENT_SIZE = INDENT_SIZE
      it.CONTINUATION_INDENT_SIZE = CONTINUATION_INDENT_SIZE
      it.TAB_SIZE = TAB_SIZE
      it.USE_TAB_CHARACTER = USE_TAB_CHARACTER
    }

    companion object {
      @JvmField
      val DEFAULT_INDENT_OPTIONS = IndentOptions()
    }
  }
}
