/*
 * Sets up an incremental fixpoint computation. An initial step runs once, then a loop body
 * recomputes the condition relations and reachability. The steps in the loop run in a fixed order,
 * and each pairs a named relation with the closure object that computes it.
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.K
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.IncrementalizeBuilder

// Incremental fixpoint: initial step, then the rules recomputed on each iteration.
internal object MayPointsToAnalysisTemplateMayPointsToAnalysisClosure1x1x16 : (IncrementalizeBuilder) -> Unit {
    override fun invoke(builder: IncrementalizeBuilder) {
        with(builder) {
            // Runs once before the loop starts. Every later step is either an assign, which sets a
            // relation, or a unite, which adds to it.
            init(MayPointsToAnalysisTemplateMayPointsToAnalysisClosure1x1x16x1)
            loop {
                assign(constConditionHolds, MayPointsToAnalysisTemplateMayPointsToAnalysisClosure1x1x16x2x1)
                assign(varConditionHolds, MayPointsToAnalysisTemplateMayPointsToAnalysisClosure1x1x16x2x2)
                assign(callConditionHolds, MayPointsToAnalysisTemplateMayPointsToAnalysisClosure1x1x16x2x3)
                assign(comparisonConditionHolds, MayPointsToAnalysisTemplateMayPointsToAnalysisClosure1x1x16x2x4)
                // conditionHolds is assigned only after the four kind-specific condition relations
                // above it in the same loop body.
                assign(conditionHolds, MayPointsToAnalysisTemplateMayPointsToAnalysisClosure1x1x16x2x5)
                unite(conditionHoldsCumulative, MayPointsToAnalysisTemplateMayPointsToAnalysisClosure1x1x16x2x6)
                assign(reached, MayPointsToAnalysisTemplateMayPointsToAnalysisClosure1x1x16x2x7)
                // Adds this iteration's reached statement and context pairs into
                // cumulativeReached, so that relation accumulates across iterations.
                unite(cumulativeReached) { s: S, k: K ->
                    reached(s, k)
                }
            }
        }
    }
}
