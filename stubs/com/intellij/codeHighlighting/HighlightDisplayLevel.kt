// Stand-in for the IDE platform's HighlightDisplayLevel: how strongly an inspection's problems are shown by default.
package com.intellij.codeHighlighting

class HighlightDisplayLevel private constructor(val name: String) {
  override fun toString(): String = name

  companion object {
    @JvmField val ERROR = HighlightDisplayLevel("ERROR")
    @JvmField val WARNING = HighlightDisplayLevel("WARNING")
    @JvmField val WEAK_WARNING = HighlightDisplayLevel("WEAK WARNING")
  }
}
