/*
 * Produces callReturnValue pairs (obj, ctx) from callPT for objects that are not external calls
 * and that pass CallPTFilter.
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.C
import com.jetbrains.sourceglider.contextSensitive.input.GlobalInput
import com.jetbrains.sourceglider.contextSensitive.input.O
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder

internal class ReadValueAnalysisProgramClosure2x8(private val analysis: ReadValueAnalysis) :
    Function3<ExpressionBuilder, O, C, RmlRelationExpression> {
    override fun invoke(exb: ExpressionBuilder, obj: O, ctx: C): RmlRelationExpression = with(exb) {
        // If callPT gives obj even one unknown or infinite constant, obj fails CallPTFilter and
        // all of its pairs are dropped.
        !GlobalInput.externalCall(obj) * callPT(obj, ctx) * analysis.CallPTFilter(obj)
    }
}
