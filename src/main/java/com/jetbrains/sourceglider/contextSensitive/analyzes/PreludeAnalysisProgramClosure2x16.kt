/*
 * Builds a relation that holds for a C value exactly where the global heapSensitiveConstant
 * relation does not. The builder's not is applied to the single-argument invoke of that input
 * relation.
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.C
import com.jetbrains.sourceglider.contextSensitive.input.GlobalInput
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder

internal object PreludeAnalysisProgramClosure2x16 : (ExpressionBuilder, C) -> RmlRelationExpression {

	override fun invoke(builder: ExpressionBuilder, c: C): RmlRelationExpression {

		return builder.not(
			builder.invoke(
				GlobalInput.heapSensitiveConstant,
				c
			) as RmlRelationExpression
		) as RmlRelationExpression
	}
}
