/*
 * Produces functionReturnValue: a method gets constant ctx when an object from one of its
 * startStmt facts has ctx in callPT and passes CallPTFilter.
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.C
import com.jetbrains.sourceglider.contextSensitive.input.GlobalInput
import com.jetbrains.sourceglider.contextSensitive.input.M
import com.jetbrains.sourceglider.contextSensitive.input.O
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder

internal class ReadValueAnalysisProgramClosure2x9(private val analysis: ReadValueAnalysis) :
    Function3<ExpressionBuilder, M, C, RmlRelationExpression> {
    override fun invoke(exb: ExpressionBuilder, method: M, ctx: C): RmlRelationExpression = with(exb) {
        // exist projects obj away, so a method linked to several objects gets the union of their
        // constants. The some arguments put no condition on the last two startStmt columns.
        exist { obj: O ->
            GlobalInput.startStmt(method, obj, some, some) * callPT(obj, ctx) * analysis.CallPTFilter(obj)
        }
    }
}
