// Stand-in for the IDE platform's Language: a language the IDE knows by its id.
package com.intellij.lang

abstract class Language protected constructor(val id: String) {
  override fun toString(): String = "Language: $id"
}
