/*
 * Returns outgoingPTAll applied to s, k, v and c, with no further terms, in the same five-argument
 * shape as the Rule10 parts that are united into outgoingPTAll.
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.C
import com.jetbrains.sourceglider.contextSensitive.input.K
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.contextSensitive.input.V
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder

object MayPointsToAnalysisTemplateMayPointsToAnalysisClosure1x1x12 : (ExpressionBuilder, S, K, V, C) -> RmlRelationExpression {
    /**
     * Unlike Closure1x1x11, no filter or extra term is applied.
     */
    override fun invoke(builder: ExpressionBuilder, s: S, k: K, v: V, c: C) =
        with(builder) { outgoingPTAll(s, k, v, c) }
}
