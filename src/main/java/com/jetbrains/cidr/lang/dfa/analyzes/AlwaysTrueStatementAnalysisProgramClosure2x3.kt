/*
 * Requires o's condition state to include true but not false, and SuppressConstantConds to be
 * absent for o.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.B
import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

/**
 * Takes the analysis instance only to reach its SuppressConstantConds member.
 */
class AlwaysTrueStatementAnalysisProgramClosure2x3(
  private val analysis: AlwaysTrueStatementAnalysis
) : (ExpressionBuilder, O) -> RmlRelationExpression {
  override fun invoke(assign: ExpressionBuilder, o: O): RmlRelationExpression {
    return with(assign) {
      // Checking both states rejects o whose condition can be either true or false.
      conditionState(o, const<B>(true)) *
      !conditionState(o, const<B>(false)) *
      !analysis.SuppressConstantConds(o)
    }
  }
}
