// Stand-in for the IDE platform's CompletionSorterImpl: the weighers and classifiers, in the order added.
package com.intellij.codeInsight.completion.impl

import com.intellij.codeInsight.completion.CompletionSorter
import com.intellij.codeInsight.lookup.ClassifierFactory
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementWeigher

class CompletionSorterImpl(val weighers: List<Any> = emptyList()) : CompletionSorter() {
  override fun weigh(weigher: LookupElementWeigher): CompletionSorterImpl = CompletionSorterImpl(weighers + weigher)

  fun withClassifier(factory: ClassifierFactory<LookupElement>): CompletionSorterImpl = CompletionSorterImpl(weighers + factory)

  /** The classifier goes before (or, [after], after) the one named [anchor]; at the end if there is none. */
  fun withClassifier(anchor: String, after: Boolean, factory: ClassifierFactory<LookupElement>): CompletionSorterImpl {
    // Only classifiers can be anchors here; the platform's sorter also finds a weigher by its id.
    val index = weighers.indexOfFirst { it is ClassifierFactory<*> && it.id == anchor }
    if (index < 0) return withClassifier(factory)
    val at = if (after) index + 1 else index
    return CompletionSorterImpl(weighers.subList(0, at) + factory + weighers.subList(at, weighers.size))
  }
}
