/*
 * Maps read-value facts onto an o and a c. The statement and v are bound inside by exist, so they
 * do not appear in the result.
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.C
import com.jetbrains.sourceglider.contextSensitive.input.O
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.contextSensitive.input.V
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder

internal class ReadValueAnalysisProgramClosure2x5(
	private val analysis: ReadValueAnalysis) : (ExpressionBuilder, O, C) -> RmlRelationExpression {
    override fun invoke(
		builder: ExpressionBuilder,
		o: O,
		c: C): RmlRelationExpression {
        // IncomingReadValue is matched with incomingPTAll, and OutgoingReadValue with
        // outgoingPTAll, at the same s and v. The two branches are then joined by plus. These are
        // the same PT relations that the 2x10 and 2x11 objects wrap.
        return builder.exist { s: S, v: V ->
            builder.plus(builder.times(builder.invoke(analysis.IncomingReadValue, s, v, o), builder.invoke(incomingPTAll, s, builder.some, v, c)), builder.times(builder.invoke(analysis.OutgoingReadValue, s, v, o), builder.invoke(outgoingPTAll, s, builder.some, v, c)))
        }
    }
}
