/*
 * Builds a one-argument relation over a V as the plus of two global inputs, complexTypeVariable
 * and volatileVariable. Both are invoked on the same v, so a variable can satisfy the result
 * through either input.
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.GlobalInput
import com.jetbrains.sourceglider.contextSensitive.input.V
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder

internal object PreludeAnalysisProgramClosure2x2 : (ExpressionBuilder, V) -> RmlRelationExpression {

	override fun invoke(builder: ExpressionBuilder, v: V): RmlRelationExpression {
		val complexTypeExpr: RmlRelationExpression = builder.invoke(
			GlobalInput.complexTypeVariable,
			v
		) as RmlRelationExpression
		val volatileExpr: RmlRelationExpression = builder.invoke(
			GlobalInput.volatileVariable,
			v
		) as RmlRelationExpression
		return builder.plus(
			complexTypeExpr,
			volatileExpr
		) as RmlRelationExpression
	}
}
