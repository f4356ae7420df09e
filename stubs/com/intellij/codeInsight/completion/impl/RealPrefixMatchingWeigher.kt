// Stand-in for the IDE platform's RealPrefixMatchingWeigher: elements starting with the typed prefix as typed go first.
package com.intellij.codeInsight.completion.impl

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementWeigher
import com.intellij.codeInsight.lookup.WeighingContext

class RealPrefixMatchingWeigher : LookupElementWeigher("prefix", false, true) {
  override fun weigh(element: LookupElement, context: WeighingContext): Comparable<*> =
    !element.lookupString.startsWith(context.itemPattern(element))
}
