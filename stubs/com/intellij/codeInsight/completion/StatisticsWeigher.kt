// Stand-in for the IDE platform's StatisticsWeigher: its classifier would lift the elements chosen most often; no statistics are
// kept here, so it keeps the order.
package com.intellij.codeInsight.completion

import com.intellij.codeInsight.lookup.Classifier
import com.intellij.codeInsight.lookup.LookupElement

object StatisticsWeigher {
  class LookupStatisticsWeigher(val location: CompletionLocation, next: Classifier<LookupElement>?) : Classifier<LookupElement>(next, "stats")
}
