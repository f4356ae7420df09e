/*
 * Exposes callPT as a relation over O and C, with no extra filtering.
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.C
import com.jetbrains.sourceglider.contextSensitive.input.O
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder

internal object MayPointsToAnalysisTemplateMayPointsToAnalysisClosure1x1x2 : (ExpressionBuilder, O, C) -> RmlRelationExpression {
    /**
     * Both arguments go straight to callPT in the same order, so the result equals that relation.
     */
    override fun invoke(builder: ExpressionBuilder, o: O, c: C): RmlRelationExpression = with(builder) { callPT(o, c) }
}
