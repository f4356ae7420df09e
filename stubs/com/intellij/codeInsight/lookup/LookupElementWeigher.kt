// Stand-in for the IDE platform's LookupElementWeigher: a named weight of an element (smaller first), maybe depending on the typed prefix.
package com.intellij.codeInsight.lookup

abstract class LookupElementWeigher @JvmOverloads constructor(val id: String, val isNegated: Boolean = false, private val prefixDependent: Boolean = false) {
  open fun isPrefixDependent(): Boolean = prefixDependent

  open fun weigh(element: LookupElement): Comparable<*>? = null

  open fun weigh(element: LookupElement, context: WeighingContext): Comparable<*>? = weigh(element)

  override fun toString(): String = id
}
