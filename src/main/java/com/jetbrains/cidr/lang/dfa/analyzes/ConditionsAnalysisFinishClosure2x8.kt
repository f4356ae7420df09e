/*
 * Wraps a DependentConditionExists built for the given n in an existential, so the result holds
 * when some o satisfies that closure.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.N
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

internal object ConditionsAnalysisFinishClosure2x8 : Function2<ExpressionBuilder, N, RmlRelationExpression> {
    override fun invoke(b: ExpressionBuilder, n: N): RmlRelationExpression = b.exist(DependentConditionExists(b, n))
}
