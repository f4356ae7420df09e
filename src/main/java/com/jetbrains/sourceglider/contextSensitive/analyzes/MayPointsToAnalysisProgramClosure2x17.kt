/*
 * Builds the ReachedUnconditionally relation over statement and context pairs by registering an
 * initial assignment and a looped step on the given builder; the loop step reads the relation's
 * current contents as its input.
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.GlobalInput
import com.jetbrains.sourceglider.contextSensitive.input.K
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.IncrementalizeBuilder

// Seeds ReachedUnconditionally, then extends it along unconditional jumps from already reached statements.
internal class MayPointsToAnalysisProgramClosure2x17(
    private val analysis: MayPointsToAnalysis
) : (IncrementalizeBuilder) -> Unit {
    override fun invoke(builder: IncrementalizeBuilder) {
        builder.init {
            assign(analysis.ReachedUnconditionally, MayPointsToAnalysisProgramClosure2x17x1x1)
        }
        builder.loop {
            // The context k carries over unchanged from prev to s, so a statement is reached only
            // under contexts in which one of its unconditional-jump predecessors was reached.
            assign(analysis.ReachedUnconditionally) { s: S, k: K ->
                exist { prev: S ->
                    analysis.ReachedUnconditionally(prev, k) * GlobalInput.unconditionalJump(prev, s)
                }
            }
        }
    }
}
