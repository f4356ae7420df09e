/*
 * Builds AllocDerivedFromCall for object o and call c incrementally. An init closure runs first. A
 * loop then assigns the relation from a function statement s tied to o, a nested existential
 * closure built over s, and callPT(o, c).
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.C
import com.jetbrains.sourceglider.contextSensitive.input.O
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.IncrementalizeBuilder

internal class DanglingPointersAnalysisProgramClosure2x1(
    private val analysis: DanglingPointersAnalysis
) : (IncrementalizeBuilder) -> Unit {

    override fun invoke(incrementalize: IncrementalizeBuilder) {
        with(incrementalize) {
            // Init is given before the loop, so the loop's assignment starts from the state it
            // prepares.
            init(DanglingPointersAnalysisProgramClosure2x1x1(analysis))

            loop {
                // s stays bound inside exist, so the nested closure receives it along with c.
                assign(analysis.AllocDerivedFromCall) { o: O, c: C ->
                    exist { s: S ->
                        functionStatement(some, o, s) *
                                exist(DanglingPointersAnalysisProgramClosure2x1x2x1x1x1(this, s, analysis, c)) *
                                callPT(o, c)
                    }
                }
            }
        }
    }
}
