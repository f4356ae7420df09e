/*
 * A stateless Function5 that builds a relation expression over s, v, m and o from GlobalInput
 * relations alone, with no analysis state.
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.GlobalInput
import com.jetbrains.sourceglider.contextSensitive.input.M
import com.jetbrains.sourceglider.contextSensitive.input.O
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.contextSensitive.input.V
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder

/**
 * As an object it holds no fields, so one instance serves every call and each result depends only
 * on its arguments.
 */
internal object PreludeAnalysisProgramClosure2x9 : Function5<ExpressionBuilder, S, V, M, O, RmlRelationExpression> {
    override fun invoke(
        b: ExpressionBuilder,
        s: S,
        v: V,
        m: M,
        o: O
    ): RmlRelationExpression = with(b) {
        // privateField(v) is combined by * with both branches; the callExpression branch also
        // carries the negated memberField(v), while callExpressionSameReceiver carries no such
        // term.
        GlobalInput.privateField(v) *
                (
                        GlobalInput.callExpressionSameReceiver(s, m, o) +
                                (
                                        GlobalInput.callExpression(s, m, o) *
                                                !GlobalInput.memberField(v)
                                        )
                        )
    }
}
