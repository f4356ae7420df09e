/*
 * Wraps the nested closure 2x15x1 in an existential quantifier: each call captures the builder,
 * the analysis and o into a fresh 2x15x1 instance and passes it to builder.exist.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

internal class ConditionsAnalysisEvaluateDependentConditionsClosure2x15(private val conditionsAnalysis: ConditionsAnalysis) : (ExpressionBuilder, O) -> RmlRelationExpression {
    override fun invoke(builder: ExpressionBuilder, o: O) = builder.exist(ConditionsAnalysisEvaluateDependentConditionsClosure2x15x1(builder, conditionsAnalysis, o))
}
