/*
 * Builds a relation expression for each V argument from GlobalInput's assignment-from-variable and
 * privateField relations, using the operators of the captured ExpressionBuilder.
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.GlobalInput
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.contextSensitive.input.V
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder

internal class MayPointsToAssignFromVarRule(private val assign: ExpressionBuilder, private val s: S, private val v: V) : (V) -> RmlRelationExpression {
    /**
     * with(assign) makes * and ! resolve to the builder's operators; s and v stay fixed while v1
     * changes on each call.
     */
    override operator fun invoke(v1: V): RmlRelationExpression = with(assign) {
        GlobalInput.assignmentFromVar(s, v1, v) *
            !GlobalInput.privateField(v1)
    }
}
