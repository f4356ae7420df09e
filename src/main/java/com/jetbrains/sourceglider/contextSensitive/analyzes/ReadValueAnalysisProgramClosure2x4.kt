/*
 * Links a jump from prev to s and a v to analysis.ReadValueUsed, which belongs to the analysis
 * instance given to the constructor.
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.contextSensitive.input.V
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder

internal class ReadValueAnalysisProgramClosure2x4(
	private val analysis: ReadValueAnalysis) : (ExpressionBuilder, S, S, V) -> RmlRelationExpression {
    override fun invoke(
		builder: ExpressionBuilder,
		prev: S,
		s: S,
		v: V): RmlRelationExpression {
        // The jump term is joined by times to ReadValueUsed at s plus ReadValueUsed at prev. So
        // the edge counts when v holds at its target or at its source.
        return builder.times(builder.invoke(jump, prev, s), builder.plus(builder.invoke(analysis.ReadValueUsed, s, v), builder.invoke(analysis.ReadValueUsed, prev, v)))
    }
}
