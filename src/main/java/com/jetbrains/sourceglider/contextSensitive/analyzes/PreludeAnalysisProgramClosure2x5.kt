/*
 * Builds the expression for a statement s and variable v by combining GetReferenceExpression(s, v)
 * with an existential branch over a declaring statement dv.
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.GlobalInput
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.contextSensitive.input.V
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder

internal class PreludeAnalysisProgramClosure2x5(private val analysis: PreludeAnalysis) : (ExpressionBuilder, S, V) -> RmlRelationExpression {
    override fun invoke(builder: ExpressionBuilder, s: S, v: V): RmlRelationExpression = with(builder) {
        // The branch applies when dv declares v, JumpTC links dv to s, s captures by reference by
        // default, and v is either read somewhere or used from an outer scope.
        GlobalInput.GetReferenceExpression(s, v) + exist { dv: S ->
            GlobalInput.declarator(dv, v) * analysis.JumpTC(dv, s) * GlobalInput.lambdaDefaultCaptureByRef(s) * (
              GlobalInput.Read(some, v, some) + GlobalInput.outerScopeVarUse(v)
            )
        }
    }
}
