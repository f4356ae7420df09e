/*
 * Builds the rule for a statement s in context k that is reached through an implicit catch. It
 * joins three relations over a shared method and start statement.
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.GlobalInput
import com.jetbrains.sourceglider.contextSensitive.input.K
import com.jetbrains.sourceglider.contextSensitive.input.M
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder

// Statements reached through an implicit catch of a method whose start statement is already reached.
internal object MayPointsToAnalysisTemplateMayPointsToAnalysisClosure1x1x17 : (ExpressionBuilder, S, K) -> RmlRelationExpression {
    override fun invoke(builder: ExpressionBuilder, s: S, k: K): RmlRelationExpression = with(builder) {
        // m and s1 are quantified out. k is passed unchanged to both startStmt2 and
        // cumulativeReached, so the catch target stays in the same context as the reached start
        // statement.
        exist<M, S> { m, s1 ->
            GlobalInput.implicitCatch(m, s) * startStmt2(m, some, s1, k) * cumulativeReached(s1, k)
        }
    }
}
