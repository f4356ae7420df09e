/*
 * Builds a formula over s, v and c that holds when every prev with jump(prev, s) satisfies an
 * existential. The body of that existential comes from MayPointsToAnalysisProgramClosure2x3x1x1,
 * which receives prev together with s.
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.C
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.contextSensitive.input.V
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder

// Every statement jumping to s must satisfy the existential built by MayPointsToAnalysisProgramClosure2x3x1x1.
object MayPointsToAnalysisProgramClosure2x3 : (ExpressionBuilder, S, V, C) -> RmlRelationExpression {
    /**
     * The object keeps no state, and the builder is passed unchanged to the nested closure.
     */
    override fun invoke(assign: ExpressionBuilder, s: S, v: V, c: C): RmlRelationExpression =
        with(assign) {
            // If no prev jumps to s, each implication holds vacuously.
            forAll { prev: S ->
                jump(prev, s) implies exist(MayPointsToAnalysisProgramClosure2x3x1x1(assign, prev, v, c, s))
            }
        }
}
