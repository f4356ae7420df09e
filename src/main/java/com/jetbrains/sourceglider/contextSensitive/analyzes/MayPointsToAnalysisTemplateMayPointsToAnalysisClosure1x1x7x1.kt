/*
 * Registers the statements of one loop body for the may-points-to analysis. The statements are
 * added in a fixed order. incomingPTAll is built first, outgoingPTAll is derived from it next, and
 * the two cumulative relations are extended last.
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.contextSensitive.input.V
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.RmlRelation3
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.StatementBlockBuilder

/**
 * valueUsed is shared by the two incomingPTAll unions that need it.
 */
class MayPointsToAnalysisTemplateMayPointsToAnalysisClosure1x1x7x1(
    private val valueUsed: RmlRelation3<S, S, V>
) : (StatementBlockBuilder) -> Unit {
    override fun invoke(loop: StatementBlockBuilder) {
        loop.unite(incomingPTAll, MayPointsToAnalysisTemplateMayPointsToAnalysisClosure1x1x7x1x1(valueUsed))
        loop.unite(incomingPTAll, UniteExistsValueUsed(valueUsed))
        loop.assign(incomingPTAll, AssignEqualityToConst)
        loop.assign(incomingPTAll, AssignNonEqualityToConst)
        loop.assign(incomingPTAll, AssignComparisonCumulative)

        // Placed after every incomingPTAll statement, because AssignOutgoingExists reads
        // incomingPTAll.
        loop.assign(outgoingPTAll, AssignOutgoingExists)
        loop.unite(outgoingPTAll, UniteOutgoingPTFilter)
        // The cumulative relations are updated last, so they receive what the statements above
        // produced.
        loop.unite(cumulativePT, OutgoingPTAllToCumulative)
        loop.unite(incomingPTAllCumulative,IncomingPTAllForCumulative)
    }
}
