/*
 * Supplies the per-C body that ParameterSubstitutionRuleExists quantifies with forAll. For a
 * candidate c2, it builds an implies from FunctionArgumentPTSubstituted over the fixed m and n
 * with c2 to an EQ comparison between the argument attributes of the fixed c and c2.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.N
import com.intellij.rml.dfa.scripts.rml.dsl.ast.AttributeBinOp
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlVariableComparisonExpr
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

internal class ParameterSubstitutionRuleImplies(private val assign: ExpressionBuilder, private val analysis: ParametersSubstitutorAnalysis, private val m: M, private val n: N, private val c: C) : (C) -> RmlRelationExpression {
  override operator fun invoke(c2: C): RmlRelationExpression =
    assign.run {
      // The comparison looks at the argument attributes, not the C values, so two distinct C with
      // equal arguments satisfy the EQ side.
      analysis.FunctionArgumentPTSubstituted(some, m, some, n, c2)
        .implies(RmlVariableComparisonExpr(c.argument, c2.argument, AttributeBinOp.EQ))
    }
}
