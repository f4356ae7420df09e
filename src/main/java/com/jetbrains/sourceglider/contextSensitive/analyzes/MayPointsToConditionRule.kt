/*
 * For a fixed s and v, builds a rule over an O. GlobalInput.conditionStatement(s, o) is joined
 * with `*` to a `+`-sum of eleven condition relations, each with o first and v in an argument
 * position. MayPointsToFieldRule wraps this rule in exist, so o is the parameter exist receives.
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.GlobalInput
import com.jetbrains.sourceglider.contextSensitive.input.O
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.contextSensitive.input.V
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder

internal class MayPointsToConditionRule(private val assign: ExpressionBuilder, private val s: S, private val v: V) : (O) -> RmlRelationExpression {
    override operator fun invoke(o: O): RmlRelationExpression = with(assign) {
        GlobalInput.conditionStatement(s, o) *
            (
                GlobalInput.equalityToConstCondition(o, some, v, some) +
                    GlobalInput.nonEqualityToConstCondition(o, some, v, some) +
                    GlobalInput.equalityToVarCondition(o, some, v, some) +
                    GlobalInput.nonEqualityToVarCondition(o, some, v, some) +
                    GlobalInput.equalityToVarCondition(o, some, some, v) +
                    GlobalInput.nonEqualityToVarCondition(o, some, some, v) +
                    GlobalInput.equalityToCallCondition(o, some, v, some) +
                    GlobalInput.nonEqualityToCallCondition(o, some, v, some) +
                    GlobalInput.comparisonWithConstCondition(o, some, v, some, some) +
                    GlobalInput.comparisonWithVarCondition(o, some, v, some, some) +
                    GlobalInput.comparisonWithVarCondition(o, some, some, v, some)
                )
    }
}
