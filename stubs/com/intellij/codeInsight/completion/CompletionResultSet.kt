// Stand-in for the IDE platform's CompletionResultSet: where contributors put the lookup elements of a completion (its sink,
// shared by the result sets made from it with another prefix or sorter), the advertisements shown and whether it was stopped.
package com.intellij.codeInsight.completion

import com.intellij.codeInsight.lookup.LookupElement
import java.util.concurrent.CopyOnWriteArrayList

class CompletionResultSet private constructor(val prefixMatcher: PrefixMatcher, val sorter: CompletionSorter?, private val sink: Sink) {
  constructor(prefix: String) : this(PrefixMatcher(prefix), null, Sink())

  private class Sink {
    val elements = CopyOnWriteArrayList<LookupElement>()
    val advertisements = CopyOnWriteArrayList<String>()
    @Volatile var stopped = false
    @Volatile var restartOnPrefixChange = false
  }

  /** The elements added, in order. */
  val elements: List<LookupElement> get() = sink.elements
  val advertisements: List<String> get() = sink.advertisements

  /**
   * Adds even elements the prefix matcher rejects; the platform drops those.
   */
  fun addElement(element: LookupElement) {
    if (!sink.stopped) sink.elements.add(element)
  }

  fun withPrefixMatcher(prefix: String): CompletionResultSet = CompletionResultSet(prefixMatcher.cloneWithPrefix(prefix), sorter, sink)

  fun withRelevanceSorter(sorter: CompletionSorter): CompletionResultSet = CompletionResultSet(prefixMatcher, sorter, sink)

  fun addLookupAdvertisement(text: String) {
    sink.advertisements.add(text)
  }

  fun stopHere() {
    sink.stopped = true
  }

  fun isStopped(): Boolean = sink.stopped

  fun restartCompletionOnAnyPrefixChange() {
    sink.restartOnPrefixChange = true
  }
}
