/*
 * Supplies the second expression assigned to readValue: ReadValue pairs (o, c), kept only when o
 * has no unknown, -inf or +inf constant in ReadValue.
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.C
import com.jetbrains.sourceglider.contextSensitive.input.O
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder

internal class ReadValueAnalysisProgramClosure2x6(private val analysis: ReadValueAnalysis) :
    Function3<ExpressionBuilder, O, C, RmlRelationExpression> {
    override fun invoke(exb: ExpressionBuilder, o: O, c: C): RmlRelationExpression = with(exb) {
        // For example, if ReadValue holds (o, 1) and (o, +inf), the filter is false for o, so both
        // pairs are dropped, not only the +inf one.
        ReadValue(o, c) * analysis.makeNotAnyValueFilter(exb, ReadValue, o)
    }
}
