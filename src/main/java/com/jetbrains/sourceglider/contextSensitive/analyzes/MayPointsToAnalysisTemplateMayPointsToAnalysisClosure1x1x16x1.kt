/*
 * Registers a statement-block step that sets the relation reached, for every statement st and
 * context c, to the value cumulativeReached has at the same st and c.
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.K
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.StatementBlockBuilder

// Initialises `reached` from `cumulativeReached`.
internal object MayPointsToAnalysisTemplateMayPointsToAnalysisClosure1x1x16x1 : (StatementBlockBuilder) -> Unit {
    override fun invoke(init: StatementBlockBuilder) {
        init.assign(reached) { st: S, c: K ->
            cumulativeReached(st, c)
        }
    }
}
