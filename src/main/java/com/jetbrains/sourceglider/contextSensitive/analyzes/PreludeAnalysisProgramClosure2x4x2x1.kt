/*
 * Builds an expression over (s1, s2) that adds one jump step in front of analysis.JumpTC. Such a
 * pair qualifies when some intermediate s has jump from s1 to s and a JumpTC entry from s to s2.
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder

internal class PreludeAnalysisProgramClosure2x4x2x1(private val analysis: PreludeAnalysis) : (ExpressionBuilder, S, S) -> RmlRelationExpression {

	override fun invoke(builder: ExpressionBuilder, s1: S, s2: S): RmlRelationExpression {

		return builder.exist { s: S ->
			builder.times(
				builder.invoke(
					jump,
					s1,
					s
				) as RmlRelationExpression,
				builder.invoke(
					analysis.JumpTC,
					s,
					s2
				) as RmlRelationExpression
			) as RmlRelationExpression
		} as RmlRelationExpression
	}
}
