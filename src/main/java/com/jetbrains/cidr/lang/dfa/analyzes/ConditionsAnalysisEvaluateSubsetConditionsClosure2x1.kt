/*
 * Builds a relation over two node–value pairs that holds only when the nodes differ and some
 * binding satisfies the nested closure built from the same nodes, values and analysis.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.B
import com.intellij.rml.dfa.api.rml.input.N
import com.intellij.rml.dfa.scripts.rml.dsl.ast.AttributeBinOp
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlVariableComparisonExpr
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder


internal class ConditionsAnalysisEvaluateSubsetConditionsClosure2x1(private val analysis: ConditionsAnalysis) : Function5<ExpressionBuilder, N, B, N, B, RmlRelationExpression> {
  /**
   * The same builder is the receiver here and is also handed to the nested closure, so both parts
   * of the product are built by one builder.
   */
  override fun invoke(assign: ExpressionBuilder, n1: N, b1: B, n2: N, b2: B): RmlRelationExpression =
    with(assign) {
      // only pairs of distinct nodes
      not(RmlVariableComparisonExpr(n1.argument, n2.argument, AttributeBinOp.EQ)) *
        exist(ConditionsAnalysisEvaluateSubsetConditionsClosure2x1x1(assign, n1, n2, b1, b2, analysis))
    }
}
