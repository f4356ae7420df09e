/*
 * Configures the incremental builder with an initial closure followed by a looping closure.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.scripts.rml.dsl.lang.IncrementalizeBuilder

internal class InfiniteRecursionAnalysisProgramClosure2x2(
    private val analysis: InfiniteRecursionAnalysis,
) : (IncrementalizeBuilder) -> Unit {
    override fun invoke(incrementalizeBuilder: IncrementalizeBuilder) {
        incrementalizeBuilder.apply {
            init(InfiniteRecursionAnalysisProgramClosure2x2x1(analysis))
            // Both closures share this analysis, so the loop reads the same relations that init
            // uses.
            loop(InfiniteRecursionAnalysisProgramClosure2x2x2(analysis))
        }
    }
}
