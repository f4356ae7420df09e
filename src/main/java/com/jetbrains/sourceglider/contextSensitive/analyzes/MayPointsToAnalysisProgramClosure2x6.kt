/*
 * Reads the EqualityToConstNode relation of the MayPointsToAnalysis it holds to build a formula
 * over s, v and c. The formula is the sum of a universal over constants and a negated
 * EqualityToConstNode whose constant position is some.
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.C
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.contextSensitive.input.V
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlVariableComparisonExpr
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder

// v at s is equal to c only, or to no constant at all.
class MayPointsToAnalysisProgramClosure2x6(private val analysis: MayPointsToAnalysis) : (ExpressionBuilder, S, V, C) -> RmlRelationExpression {
    override fun invoke(assign: ExpressionBuilder, s: S, v: V, c: C): RmlRelationExpression =
        with(assign) {
            // Any constant that EqualityToConstNode links to s and v must have an argument EQ to
            // c.argument. If two such constants have different arguments, at least one fails this
            // test.
            forAll { constant: C ->
                analysis.EqualityToConstNode(s, v, constant) implies RmlVariableComparisonExpr(
                    c.argument,
                    constant.argument,
                    RmlVariableComparisonExpr.AttributeBinOp.EQ
                )
            } + !analysis.EqualityToConstNode(s, v, some)
        }
}
