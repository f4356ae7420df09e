// Stand-in for the IDE platform's Language: a language the IDE knows by its id.
package com.intellij.lang

abstract class Language protected constructor(val id: String) {
  open val displayName: String get() = id

  open fun isCaseSensitive(): Boolean = false

  override fun toString(): String = "Language: $id"

  companion object {
    /** The language of files no language claims. */
    @JvmField
    val ANY: Language = object : Language("") {}
  }
}
