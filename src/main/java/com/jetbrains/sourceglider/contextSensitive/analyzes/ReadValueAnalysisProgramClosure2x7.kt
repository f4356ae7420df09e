/*
 * Gives the CallPTFilter body: an object passes when callPT binds it to none of the unknown, -inf
 * or +inf constants.
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.O
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder

internal class ReadValueAnalysisProgramClosure2x7(private val analysis: ReadValueAnalysis) :
    Function2<ExpressionBuilder, O, RmlRelationExpression> {
    override fun invoke(exb: ExpressionBuilder, o: O): RmlRelationExpression {
        // The same filter as the one readValue uses, here applied to callPT.
        return analysis.makeNotAnyValueFilter(exb, callPT, o)
    }
}
