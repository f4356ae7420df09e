/*
 * Builds a relation over statement s and variable v by passing some in each input's source
 * position, so the source column is left open and only the statement and variable columns are
 * fixed.
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.GlobalInput
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.contextSensitive.input.V
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder

object PreludeAnalysisProgramClosure2x10 : (ExpressionBuilder, S, V) -> RmlRelationExpression {
    override fun invoke(builder: ExpressionBuilder, s: S, v: V): RmlRelationExpression {
        // union of every kind of assignment to v at statement s
        return builder.run {
            // The + chain unions five relations with the same shape, so a pair (s, v) appears when
            // any one of them holds, and a pair found in several appears once.
            GlobalInput.assignmentFromVar(s, v, some) +
                    GlobalInput.assignmentFromConstant(s, v, some) +
                    GlobalInput.assignmentFromExpression(s, v, some) +
                    GlobalInput.assignmentFromCall(s, v, some) +
                    GlobalInput.assignmentFromCondition(s, v, some)
        }
    }
}
