/*
 * Computes outgoingPTAll at s for variable v by following one assignment step back to a source
 * variable v1. It then reuses v1's incoming facts under the same s, k and c.
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.C
import com.jetbrains.sourceglider.contextSensitive.input.GlobalInput
import com.jetbrains.sourceglider.contextSensitive.input.K
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.contextSensitive.input.V
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder

object AssignOutgoingExists : (ExpressionBuilder, S, K, V, C) -> RmlRelationExpression {
    override fun invoke(builder: ExpressionBuilder, s: S, k: K, v: V, c: C): RmlRelationExpression {
        /*
        *  exists (v1) assignmentFromVar(s, v, v1) && incomingPTAll(s, k, v1, c)
        * */
        return builder.exist { v1: V ->
            builder.times(
                builder(GlobalInput.assignmentFromVar, s, v, v1),
                builder(incomingPTAll, s, k, v1, c)
            )
        }
    }
}
