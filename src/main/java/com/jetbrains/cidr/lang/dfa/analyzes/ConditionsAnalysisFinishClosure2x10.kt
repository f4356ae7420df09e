/*
 * Joins `dependentCondition1` over the method, one N, a C, a P and a target N with the negation of
 * `analysis.UnknownConditionNum` on that same target N.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.N
import com.intellij.rml.dfa.api.rml.input.P
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

/**
 * Only the ConditionsAnalysis is kept as a field, and the builder is passed in on each call.
 */
class ConditionsAnalysisFinishClosure2x10(private val analysis: ConditionsAnalysis) : (ExpressionBuilder, M, N, C, P, N) -> RmlRelationExpression {
    override fun invoke(
        builder: ExpressionBuilder,
        method: M,
        dependency1: N,
        constant: C,
        p: P,
        dependency: N
    ): RmlRelationExpression {
        return with(builder) {
            // `dependency` feeds both factors, but dependency1 goes only to dependentCondition1.
            // Both are of type N, so swapping them would still compile.
            dependentCondition1(method, dependency1, constant, p, dependency) * !analysis.UnknownConditionNum(dependency)
        }
    }
}
