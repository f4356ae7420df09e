// Stand-in for the IDE platform's CompletionSorter: the weighers that order a completion's elements.
package com.intellij.codeInsight.completion

import com.intellij.codeInsight.lookup.LookupElementWeigher

abstract class CompletionSorter {
  abstract fun weigh(weigher: LookupElementWeigher): CompletionSorter
}
