/*
 * Statement block that clears the analysis's GlobalMode by assigning false to it within the block
 * builder's scope.
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.scripts.rml.dsl.lang.StatementBlockBuilder

internal class MayPointsToAnalysisProgramClosure2x1(private val analysis: MayPointsToAnalysis) : (StatementBlockBuilder) -> Unit {
    override fun invoke(block: StatementBlockBuilder) {
        block.run {
            analysis.GlobalMode.assign(false)
        }
    }
}
