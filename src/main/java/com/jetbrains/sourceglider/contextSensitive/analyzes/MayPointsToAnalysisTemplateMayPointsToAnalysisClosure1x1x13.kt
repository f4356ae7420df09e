/*
 * Builds a relation over a statement s, a context k and two variables v1 and v2 that holds when
 * either of two alternatives holds. The first is delegated whole to another closure. The second
 * looks for a string literal str and an object c: v1 must relate to str through a further closure,
 * while v2's cumulative points-to at (s, k) includes c, and c is a string-literal object for str.
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.C
import com.jetbrains.sourceglider.contextSensitive.input.GlobalInput
import com.jetbrains.sourceglider.contextSensitive.input.K
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.contextSensitive.input.STR
import com.jetbrains.sourceglider.contextSensitive.input.V
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder

// Second alternative: some string literal str is reached both from v1 and from v2.
object MayPointsToAnalysisTemplateMayPointsToAnalysisClosure1x1x13 : (ExpressionBuilder, S, K, V, V) -> RmlRelationExpression {
    override fun invoke(assign: ExpressionBuilder, s: S, k: K, v1: V, v2: V): RmlRelationExpression =
        with(assign) {
            // The first alternative receives all five arguments unchanged; the second cannot,
            // because str and c are bound only inside its quantifiers, so its closure gets str in
            // place of v2.
            exist(MayPointsToAnalysisTemplateMayPointsToAnalysisClosure1x1x13x1(assign, s, k, v1, v2)) +
            exist { str: STR ->
                exist(MayPointsToAnalysisTemplateMayPointsToAnalysisClosure1x1x13x2x1(assign, s, k, v1, str)) *
                exist { c: C ->
                    cumulativePT(s, k, v2, c) * GlobalInput.stringLiteral(c, str)
                }
            }
        }
}
