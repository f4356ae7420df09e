/*
 * Holds a valueUsed relation so that, when called with an IncrementalizeBuilder, it registers one
 * loop built from a 1x1x7x1 closure over that same relation.
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.contextSensitive.input.V
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.IncrementalizeBuilder
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.RmlRelation3

class MayPointsToAnalysisTemplateMayPointsToAnalysisClosure1x1x7(val valueUsed: RmlRelation3<S, S, V>) :
  (IncrementalizeBuilder) -> Unit {
  override fun invoke(incrementalize: IncrementalizeBuilder) {
    // A fresh inner closure is created on every invoke.
    incrementalize.loop(MayPointsToAnalysisTemplateMayPointsToAnalysisClosure1x1x7x1(valueUsed))
  }
}
