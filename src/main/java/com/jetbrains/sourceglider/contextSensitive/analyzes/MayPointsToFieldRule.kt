/*
 * For a fixed M, builds a rule over an S and a V. It requires functionStatement(m, some, s) and
 * GlobalInput.privateField(v), then a `+`-sum of two exist terms: assignment-from-var and
 * condition.
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.GlobalInput
import com.jetbrains.sourceglider.contextSensitive.input.M
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.contextSensitive.input.V
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder

internal class MayPointsToFieldRule(private val assign: ExpressionBuilder, private val m: M) : (S, V) -> RmlRelationExpression {
    override operator fun invoke(s: S, v: V): RmlRelationExpression = with(assign) {
        functionStatement(m, some, s) *
            GlobalInput.privateField(v) *
            (
                exist(MayPointsToAssignFromVarRule(assign, s, v)) +
                    exist(MayPointsToConditionRule(assign, s, v))
                )
    }
}
