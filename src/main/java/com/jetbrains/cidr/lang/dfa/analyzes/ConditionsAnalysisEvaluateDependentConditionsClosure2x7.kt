/*
 * A stateless object that applies orderedDependentConditions1 to n1, c, p and n2 in the order it
 * receives them. n1 goes in the first slot and n2 in the last, so callers must keep that order.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.N
import com.intellij.rml.dfa.api.rml.input.P
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

internal object ConditionsAnalysisEvaluateDependentConditionsClosure2x7 : Function5<ExpressionBuilder, N, C, P, N, RmlRelationExpression> {

    override fun invoke(builder: ExpressionBuilder, n1: N, c: C, p: P, n2: N): RmlRelationExpression {
        return builder(orderedDependentConditions1, n1, c, p, n2)
    }
}
