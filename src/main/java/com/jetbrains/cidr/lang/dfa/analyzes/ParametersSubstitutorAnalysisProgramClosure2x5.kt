/*
 * Combines two quantified clauses for a given v and c: a negated exist over
 * ParameterSubstitutionRuleNotExists and an exist over ParameterSubstitutionRuleExists, multiplied
 * together. analysis is kept so the second clause can reach FunctionArgumentPTSubstituted.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

internal class ParametersSubstitutorAnalysisProgramClosure2x5(private val analysis: ParametersSubstitutorAnalysis) : (ExpressionBuilder, V, C) -> RmlRelationExpression {
  override operator fun invoke(assign: ExpressionBuilder, v: V, c: C) =
    assign.run {
      // Both rule objects get the same assign and v, so their terms come from one builder.
      not(exist(ParameterSubstitutionRuleNotExists(assign, v))) * exist(ParameterSubstitutionRuleExists(assign, v, analysis, c))
    }
}
