package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.I
import com.intellij.rml.dfa.scripts.rml.dsl.lang.StatementBlockBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput

/**
 * Propagates termination backwards: a non-recursive statement terminates
 * if it jumps to a statement that terminates.
 */
internal class InfiniteRecursionAnalysisProgramClosure2x2x2(
    private val analysis: InfiniteRecursionAnalysis
) : (StatementBlockBuilder) -> Unit {
    override fun invoke(builder: StatementBlockBuilder) {
        // A recursive statement never becomes terminating, even when it jumps straight to an exit.
        // A single terminating successor is enough, so a branch with one returning path
        // terminates.
        builder.assign(analysis.TerminatingStatement) { m, i1 ->
            !analysis.Recursion(m, i1) * exist { i2: I ->
                GlobalInput.nodeJump(i1, i2) * analysis.TerminatingStatement(m, i2)
            }
        }
    }
}
