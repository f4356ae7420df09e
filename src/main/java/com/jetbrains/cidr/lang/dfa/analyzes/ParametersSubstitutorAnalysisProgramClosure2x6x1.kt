/*
 * Supplies a per-C body: for a candidate c2, it builds an implies from FunctionResultPTSubstituted
 * of c2 to an EQ comparison of the fixed c's argument with c2's argument. It follows
 * ParameterSubstitutionRuleImplies but uses the result relation, without m or n.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.scripts.rml.dsl.ast.AttributeBinOp
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlVariableComparisonExpr
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

internal class ParametersSubstitutorAnalysisProgramClosure2x6x1(private val assign: ExpressionBuilder, private val analysis: ParametersSubstitutorAnalysis, private val c: C) : (C) -> RmlRelationExpression {
  override operator fun invoke(c2: C): RmlRelationExpression =
    assign.run {
      // FunctionResultPTSubstituted takes only c2, so this check uses no M or N from the caller.
      analysis.FunctionResultPTSubstituted(c2)
        .implies(RmlVariableComparisonExpr(c.argument, c2.argument, AttributeBinOp.EQ))
    }
}
