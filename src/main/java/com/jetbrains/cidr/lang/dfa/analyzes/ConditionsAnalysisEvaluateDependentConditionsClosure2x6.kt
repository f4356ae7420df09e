/*
 * Wraps analysis.NonOrderedDependentConditions1 as a four-argument function, so the builder can
 * apply it straight to n, c and p. It adds no quantification or extra terms of its own.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.N
import com.intellij.rml.dfa.api.rml.input.P
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

internal class ConditionsAnalysisEvaluateDependentConditionsClosure2x6(private val analysis: ConditionsAnalysis) : Function4<ExpressionBuilder, N, C, P, RmlRelationExpression> {

    override fun invoke(builder: ExpressionBuilder, n: N, c: C, p: P): RmlRelationExpression {
        return builder(analysis.NonOrderedDependentConditions1, n, c, p)
    }
}
