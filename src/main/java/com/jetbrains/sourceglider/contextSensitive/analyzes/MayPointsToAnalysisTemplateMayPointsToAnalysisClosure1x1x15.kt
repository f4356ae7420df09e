/*
 * Extends reachability along unconditional jumps, separately for each context k. The first reached
 * set is taken from cumulativeReached, then each loop round moves reached forward by one jump and
 * adds the result to cumulativeReached.
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.GlobalInput
import com.jetbrains.sourceglider.contextSensitive.input.K
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.IncrementalizeBuilder

object MayPointsToAnalysisTemplateMayPointsToAnalysisClosure1x1x15 : (IncrementalizeBuilder) -> (Unit) {
    override fun invoke(incrementalize: IncrementalizeBuilder) {
        incrementalize.init {
            assign(reached) { s: S, k: K ->
                cumulativeReached(s, k)
            }
        }

        incrementalize.loop {
            // assign replaces reached, so each round starts only from the statements found in the
            // previous round. For example, reached (s1, k) together with unconditionalJump(s1, s2)
            // gives (s2, k).
            assign(reached) { s: S, k: K ->
                exist { prev: S ->
                    reached(prev, k) * GlobalInput.unconditionalJump(prev, s)
                }
            }
            // unite adds to cumulativeReached and keeps the pairs found in earlier rounds.
            unite(cumulativeReached) { s: S, k: K ->
                reached(s, k)
            }
        }
    }
}
