// Stand-in for the IDE platform's LiftShorterItemsClassifier: lifts an element whose lookup string starts a longer one's.
package com.intellij.codeInsight.completion.impl

import com.intellij.codeInsight.lookup.Classifier
import com.intellij.codeInsight.lookup.LookupElement

class LiftShorterItemsClassifier(name: String, next: Classifier<LookupElement>?, val condition: LiftingCondition, val lookupStringsOnly: Boolean) :
  Classifier<LookupElement>(next, name) {
  open class LiftingCondition {
    open fun shouldLift(shorter: LookupElement, longer: LookupElement): Boolean = true
  }
}
