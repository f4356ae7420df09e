/*
 * Feeds outgoingPTAll from three rule builders: each unite call pairs it with Rule10Part1,
 * Rule10Part2 and then Rule10Part3, in that order.
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.scripts.rml.dsl.lang.StatementBlockBuilder

object MayPointsToAnalysisTemplateMayPointsToAnalysisClosure1x1x10 : (StatementBlockBuilder) -> Unit {
    override fun invoke(block: StatementBlockBuilder) {
        block.unite(outgoingPTAll, Rule10Part1)
        block.unite(outgoingPTAll, Rule10Part2)
        block.unite(outgoingPTAll, Rule10Part3)
    }
}
