/*
 * Builds a relation expression by handing an existential over to
 * PreludeAnalysisProgramClosure2x15x1. The parameters reach that class in the order s, o, n, k, c
 * rather than the order this object receives them.
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.C
import com.jetbrains.sourceglider.contextSensitive.input.K
import com.jetbrains.sourceglider.contextSensitive.input.N
import com.jetbrains.sourceglider.contextSensitive.input.O
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder

internal object PreludeAnalysisProgramClosure2x15 : (ExpressionBuilder, S, K, O, N, C) -> RmlRelationExpression {

	override fun invoke(builder: ExpressionBuilder, s: S, k: K, o: O, n: N, c: C): RmlRelationExpression {

		// The argument order here has to match the constructor of
		// PreludeAnalysisProgramClosure2x15x1, not this invoke signature; k moves from second to
		// fourth.
		return builder.exist(PreludeAnalysisProgramClosure2x15x1(builder, s, o, n, k, c)) as RmlRelationExpression
	}
}
