package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.scripts.rml.dsl.lang.StatementBlockBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput

/**
 * Seeds the terminating statements with the exit nodes of each method.
 */
internal class InfiniteRecursionAnalysisProgramClosure2x2x1(
    private val analysis: InfiniteRecursionAnalysis
) : (StatementBlockBuilder) -> Unit {
    override fun invoke(builder: StatementBlockBuilder) {
        // An exit node counts as terminating even when it is itself in Recursion, because only the
        // loop rule checks Recursion.
        builder.assign(analysis.TerminatingStatement) { m, i -> GlobalInput.exitNode(m, i) }
    }
}
