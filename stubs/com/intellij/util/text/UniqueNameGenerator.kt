// Stand-in for the IDE platform's UniqueNameGenerator: the first of name, name2, name3... the validator accepts.
package com.intellij.util.text

object UniqueNameGenerator {
  @JvmStatic
  fun generateUniqueName(defaultName: String, validator: (String) -> Boolean): String =
    generateSequence(1) { it + 1 }.map { if (it == 1) defaultName else "$defaultName$it" }.first(validator)
}
