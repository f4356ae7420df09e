/*
 * Fixes a statement, a context, a variable v1 and an object v2. Each call takes one constant and
 * multiplies cumulativePT of v1 at that constant by cumulativeCallPT of v2 at the same constant.
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.C
import com.jetbrains.sourceglider.contextSensitive.input.K
import com.jetbrains.sourceglider.contextSensitive.input.O
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.contextSensitive.input.V
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder

// Joins the cumulative points-to of a variable with the cumulative call points-to over a constant.
internal class MayPointsToAnalysisTemplateMayPointsToAnalysisClosure1x1x16x2x3x1x1(
    private val builder: ExpressionBuilder,
    private val statement: S,
    private val context: K,
    private val v1: V,
    private val v2: O
) : (C) -> RmlRelationExpression {
    /**
     * Uses the builder given at construction, so every call builds in that one ExpressionBuilder.
     * Only v3 changes between calls.
     */
    override fun invoke(v3: C): RmlRelationExpression =
        builder.run {
            (cumulativePT(statement, context, v1, v3) * cumulativeCallPT(v2, v3))
        }
}
