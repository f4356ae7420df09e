/*
 * Holds a fixed condition o and gives, for each (s, k), the conjunction that Closure2x3 places
 * under its existential to build alwaysFalseStatement.
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.B
import com.jetbrains.sourceglider.contextSensitive.input.K
import com.jetbrains.sourceglider.contextSensitive.input.O
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder

internal class AlwaysTrueStatementExistsBody(private val builder: ExpressionBuilder,
                                                    private val o: O,
                                                    private val analysis: AlwaysTrueStatementAnalysis
) : (S, K) -> RmlRelationExpression {
    override fun invoke(s: S, k: K): RmlRelationExpression {
        return with(builder) {
            // This is true when s is reached in k, o gives 0 there, o gives 1 in no state or
            // context at all, and o is not suppressed. Example: 0 at reached (s1, k1) and 1
            // nowhere qualifies.
            builder(Reached, s, k) *
                    builder(ConditionHolds, s, k, o, const<B>("0")) *
                    !builder(ConditionHolds, builder.some, builder.some, o, const<B>("1")) *
                    !builder(analysis.SuppressConstantConds, o)
        }
    }
}
