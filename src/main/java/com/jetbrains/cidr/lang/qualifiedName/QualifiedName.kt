/*
 * Keeps a dotted name as its parts: asQualifiedName("A.B") gives [A, B], and ordering compares the
 * names rejoined with dots.
 */
package com.jetbrains.cidr.lang.qualifiedName

/** A dotted name such as a module's `Outer.Inner`. */
data class QualifiedName(val parts: List<String>) : Comparable<QualifiedName> {
  override fun compareTo(other: QualifiedName): Int = toString().compareTo(other.toString())

  override fun toString(): String = parts.joinToString(".")

  companion object {
    @JvmStatic
    fun asQualifiedName(name: String): QualifiedName = QualifiedName(name.split('.'))
  }
}
