/*
 * Joins `dependentCondition2` over the method, two N dependencies, a P and a target N with the
 * negation of `analysis.UnknownConditionNum` on that target.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.N
import com.intellij.rml.dfa.api.rml.input.P
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

class ConditionsAnalysisFinishClosure2x11(private val analysis: ConditionsAnalysis) : (ExpressionBuilder, M, N, N, P, N) -> RmlRelationExpression {
    override fun invoke(
        builder: ExpressionBuilder,
        method: M,
        dependency1: N,
        dependency2: N,
        p: P,
        dependency: N
    ): RmlRelationExpression {
        return with(builder) {
            // dependency1, dependency2 and dependency all have type N, so the compiler cannot
            // catch a mix-up. Only the last one is also checked by UnknownConditionNum.
            dependentCondition2(method, dependency1, dependency2, p, dependency) * !analysis.UnknownConditionNum(dependency)
        }
    }
}
