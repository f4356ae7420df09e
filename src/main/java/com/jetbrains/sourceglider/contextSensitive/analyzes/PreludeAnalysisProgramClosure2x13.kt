/*
 * Turns constant assignments into a context-sensitive relation by mapping each assigned constant
 * through allocDispatcher under context k to c.
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.C
import com.jetbrains.sourceglider.contextSensitive.input.GlobalInput
import com.jetbrains.sourceglider.contextSensitive.input.K
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.contextSensitive.input.V
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder

/**
 * Unlike the object closures, this one needs a PreludeAnalysis instance to reach its
 * AssignmentFromConstantWithGlobals relation.
 */
class PreludeAnalysisProgramClosure2x13(
        val preludeAnalysis: PreludeAnalysis
) : (ExpressionBuilder, S, K, V, C) -> RmlRelationExpression {
    override fun invoke(builder: ExpressionBuilder, s: S, k: K, v: V, c: C): RmlRelationExpression {
        return builder.run {
            // insensitiveConst is bound and then hidden, so only (s, k, v, c) remains. For
            // example, a row (s1, v1, c0) joined with (c0, k1, c7) yields (s1, k1, v1, c7).
            exist { insensitiveConst: C ->
                preludeAnalysis.AssignmentFromConstantWithGlobals(s, v, insensitiveConst) *
                        GlobalInput.allocDispatcher(insensitiveConst, k, c)
            }
        }
    }
}
