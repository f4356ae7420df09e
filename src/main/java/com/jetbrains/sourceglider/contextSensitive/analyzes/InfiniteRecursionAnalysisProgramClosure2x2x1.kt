package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.GlobalInput
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.StatementBlockBuilder

/**
 * Seeds the terminating statements with the exit nodes of each method.
 */
internal class InfiniteRecursionAnalysisProgramClosure2x2x1(
    private val analysis: InfiniteRecursionAnalysis
) : (StatementBlockBuilder) -> Unit {
    override fun invoke(builder: StatementBlockBuilder) {
        builder.assign(analysis.TerminatingStatement) { m, i -> GlobalInput.exitNode(m, i) }
    }
}
