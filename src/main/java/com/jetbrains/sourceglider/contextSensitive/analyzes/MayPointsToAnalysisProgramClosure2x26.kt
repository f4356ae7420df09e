/*
 * Builds the relation for variable v and value c: v is not a reference type, and some method m has
 * v as parameter n, the nested closure holds for m, and every reached start statement (s, k) of m
 * has incomingPTAll for v and c together with the nested forAll closure. As a stateless object
 * implementing Function3, one shared instance serves as the function value.
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.C
import com.jetbrains.sourceglider.contextSensitive.input.GlobalInput
import com.jetbrains.sourceglider.contextSensitive.input.K
import com.jetbrains.sourceglider.contextSensitive.input.M
import com.jetbrains.sourceglider.contextSensitive.input.N
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.contextSensitive.input.V
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder

internal object MayPointsToAnalysisProgramClosure2x26 : Function3<ExpressionBuilder, V, C, RmlRelationExpression> {

    override fun invoke(assign: ExpressionBuilder, v: V, c: C): RmlRelationExpression = with(assign) {
        // The forAll is an implication, so pairs (s, k) that fail startStmt2 or reached impose
        // nothing; only reached start statements must meet the right-hand side.
        not(GlobalInput.referenceTypeVariable(v)) *
                exist { m: M, n: N ->
                    GlobalInput.parameter(m, n, v, some) *
                            exist(MayPointsToAnalysisProgramClosure2x26x1x1(assign, m)) *
                            forAll { s: S, k: K ->
                                (startStmt2(m, some, s, k) * reached(s, k))
                                    .implies(incomingPTAll(s, k, v, c) * forAll(MayPointsToAnalysisProgramClosure2x26x1x2x1(assign, s, k, v, c)))
                            }
                } // variable v is not a reference
    }
}
