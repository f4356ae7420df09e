/*
 * Builds dependentCondition(m, o, bb, n) joined by conjunction with the negation of the analysis's
 * UnknownConditionNum for n. Only dependent conditions whose n lies outside UnknownConditionNum
 * are kept.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.B
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.N
import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

internal class ConditionsAnalysisFinishClosure2x9(val analysis: ConditionsAnalysis) :
    Function5<ExpressionBuilder, M, O, B, N, RmlRelationExpression> {
    /**
     * The B parameter is named bb because b already refers to the expression builder.
     */
    override fun invoke(
        b: ExpressionBuilder,
        m: M,
        o: O,
        bb: B,
        n: N
    ): RmlRelationExpression = with(b) {
        dependentCondition(m, o, bb, n) * b.not(analysis.UnknownConditionNum(n))
    }
}
