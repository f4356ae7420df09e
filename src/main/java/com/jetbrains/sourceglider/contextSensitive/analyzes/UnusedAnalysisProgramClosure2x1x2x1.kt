package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.O
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.contextSensitive.input.V
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder

/**
 * Propagates a reaching write along a jump into a reached statement.
 */
internal class UnusedAnalysisProgramClosure2x1x2x1(private val analysis: UnusedAnalysis) :
    Function4<ExpressionBuilder, S, V, O, RmlRelationExpression> {

    override fun invoke(builder: ExpressionBuilder, s2: S, v: V, o: O): RmlRelationExpression {
        return with(builder) {
            ( reached(s2, some) * ( exist { s1: S -> analysis.WriteReachable(s1, v, o) * jump(s1, s2) } ))
        }
    }
}
