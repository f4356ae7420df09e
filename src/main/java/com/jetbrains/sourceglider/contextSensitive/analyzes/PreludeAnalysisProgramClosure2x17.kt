/*
 * Builds a two-branch relation over an O and a V using the builder's plus. The left branch pairs
 * externalCall on o with privateField on v. The right branch needs some S where callExpression
 * holds with o but callExpressionSameReceiver does not, paired with memberField on v.
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.GlobalInput
import com.jetbrains.sourceglider.contextSensitive.input.O
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.contextSensitive.input.V
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder

internal object PreludeAnalysisProgramClosure2x17 : (ExpressionBuilder, O, V) -> RmlRelationExpression {

	override fun invoke(builder: ExpressionBuilder, o: O, v: V): RmlRelationExpression {

		val left: RmlRelationExpression = builder.times(
			builder.invoke(
				GlobalInput.externalCall,
				o
			) as RmlRelationExpression,
			builder.invoke(
				GlobalInput.privateField,
				v
			) as RmlRelationExpression
		) as RmlRelationExpression
		// The S is bound only inside the exist, so it never appears in the result. Both call
		// relations fill their middle position with builder.some. The not confines the branch to
		// call expressions that match callExpression but are absent from
		// callExpressionSameReceiver.
		val right: RmlRelationExpression = builder.exist({ s: S ->
			builder.times(
				builder.times(
					builder.invoke(
						GlobalInput.callExpression,
						s,
						builder.some,
						o
					) as RmlRelationExpression,
					builder.not(
						builder.invoke(
							GlobalInput.callExpressionSameReceiver,
							s,
							builder.some,
							o
						) as RmlRelationExpression
					) as RmlRelationExpression
				) as RmlRelationExpression,
				builder.invoke(
					GlobalInput.memberField,
					v
				) as RmlRelationExpression
			) as RmlRelationExpression
		}) as RmlRelationExpression
		return builder.plus(
			left,
			right
		) as RmlRelationExpression
	}
}
