/*
 * Builds a relation over statement s, context k and variables v1 and v2 that holds when v1 and v2
 * are not outgoing must-aliased at s and the cumulative points-to sets of v1 and v2 at (s, k)
 * contain some pair of objects c1 and c2 that differ.
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.C
import com.jetbrains.sourceglider.contextSensitive.input.K
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.contextSensitive.input.V
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlVariableComparisonExpr
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder

// v1 and v2 are not must-aliased, and they point to two different objects c1 and c2.
object MayPointsToAnalysisTemplateMayPointsToAnalysisClosure1x1x14 : (ExpressionBuilder, S, K, V, V) -> RmlRelationExpression {
    override fun invoke(assign: ExpressionBuilder, s: S, k: K, v1: V, v2: V): RmlRelationExpression =
        with(assign) {
            // The must-alias test does not use k, so it is the same for every context. For
            // example, with v1 pointing to {a} and v2 pointing to {a, b}, the pair (a, b)
            // satisfies the inequality, but if both point only to {a} no pair does.
            !outgoingMustAliased(s, v1, v2) *
            exist { c1: C, c2: C ->
                cumulativePT(s, k, v1, c1) * cumulativePT(s, k, v2, c2) *
                !RmlVariableComparisonExpr(c1.argument, c2.argument, RmlVariableComparisonExpr.AttributeBinOp.EQ)
            }
        }
}
