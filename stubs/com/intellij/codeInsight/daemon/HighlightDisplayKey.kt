// Stand-in for the IDE platform's HighlightDisplayKey: the key under which a profile keeps an inspection's state, by short name.
package com.intellij.codeInsight.daemon

data class HighlightDisplayKey(val shortName: String) {
  override fun toString(): String = shortName

  companion object {
    /**
     * This always gives a key, whereas the platform's gives null for a short name that is not
     * registered.
     */
    @JvmStatic
    fun find(shortName: String): HighlightDisplayKey = HighlightDisplayKey(shortName)
  }
}
