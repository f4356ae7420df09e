package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.GlobalInput
import com.jetbrains.sourceglider.contextSensitive.input.I
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.StatementBlockBuilder

/**
 * Propagates termination backwards: a non-recursive statement terminates
 * if it jumps to a statement that terminates.
 */
internal class InfiniteRecursionAnalysisProgramClosure2x2x2(
    private val analysis: InfiniteRecursionAnalysis
) : (StatementBlockBuilder) -> Unit {
    override fun invoke(builder: StatementBlockBuilder) {
        builder.assign(analysis.TerminatingStatement) { m, i1 ->
            !analysis.Recursion(m, i1) * exist { i2: I ->
                GlobalInput.nodeJump(i1, i2) * analysis.TerminatingStatement(m, i2)
            }
        }
    }
}
