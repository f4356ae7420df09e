/*
 * Assigns analysis.JumpTC a relation over two S values, which PreludeAnalysisProgramClosure2x4x2x1
 * later reads. A pair is included only when s1 is in lambdaDefaultCaptureByRef and the arguments
 * of s1 and s2 compare equal.
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.GlobalInput
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlVariableComparisonExpr
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.StatementBlockBuilder

internal class PreludeAnalysisProgramClosure2x4x1(private val analysis: PreludeAnalysis) : (StatementBlockBuilder) -> Unit {

	override fun invoke(block: StatementBlockBuilder) {

		// The equality comparison on argument ties s2 to s1, so this assignment yields only pairs
		// where both sides share the same argument.
		block.assign(
			analysis.JumpTC,
			{ builder: ExpressionBuilder, s1: S, s2: S ->
				builder.times(
					builder.invoke(
						GlobalInput.lambdaDefaultCaptureByRef,
						s1
					) as RmlRelationExpression,
					RmlVariableComparisonExpr(s1.argument, s2.argument, RmlVariableComparisonExpr.AttributeBinOp.EQ)
				) as RmlRelationExpression
			}
		)
	}
}
