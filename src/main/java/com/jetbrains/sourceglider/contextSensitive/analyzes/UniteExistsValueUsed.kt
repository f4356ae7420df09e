/*
 * Adds a value-usage contribution to incomingPTAll. It wraps an existential quantification built
 * by a separate closure that receives this call's arguments together with the valueUsed relation.
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.C
import com.jetbrains.sourceglider.contextSensitive.input.K
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.contextSensitive.input.V
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.RmlRelation3

/**
 * valueUsed is held so the closure can read it on each invocation.
 */
class UniteExistsValueUsed(
    private val valueUsed: RmlRelation3<S, S, V>
) : (ExpressionBuilder, S, K, V, C) -> RmlRelationExpression {
    override fun invoke(builder: ExpressionBuilder, s: S, k: K, v: V, c: C): RmlRelationExpression {
        // The closure is constructed for every invoke with the same builder and tuple. Any
        // variable it introduces is projected away by exist.
        return builder.exist(MayPointsToAnalysisTemplateMayPointsToAnalysisClosure1x1x7x1x2x1(builder, s, k, v, c, valueUsed))
    }
}
