package com.intellij.rml.dfa.atttributes

/** A value of a tuple: its text [key] and, for values of the code, its [location]. */
data class Attribute(val key: String, val location: Location? = null) {
  /**
   * Prints the key only, so attributes that differ only by location print the same.
   */
  override fun toString(): String = key
}
