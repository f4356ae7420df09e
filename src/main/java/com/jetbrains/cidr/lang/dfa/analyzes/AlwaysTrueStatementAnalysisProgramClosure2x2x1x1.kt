/*
 * For a fixed m, o and b, builds the relation expression over n, k, b1 and b2 that links a
 * dependent condition to its reached, applicable context.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.analyses.binaryExpansion
import com.intellij.rml.dfa.api.rml.input.B
import com.intellij.rml.dfa.api.rml.input.K
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.N
import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.scripts.rml.dsl.ast.AttributeBinOp
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlVariableComparisonExpr
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

internal class AlwaysTrueStatementAnalysisProgramClosure2x2x1x1(
  private val builder: ExpressionBuilder,
  private val m: M,
  private val o: O,
  private val b: B
) : (N, K, B, B) -> RmlRelationExpression {
  override fun invoke(
    n: N,
    k: K,
    b1: B,
    b2: B
  ): RmlRelationExpression = with(builder) {
    // The five parts are conjoined with *, and the last term makes b true exactly when b1 equals
    // b2, so b1 = true with b2 = false forces b = false.
    dependentCondition(m, o, b1, n) * applicableContext(m, k) * conditionReachedInContext(m, o, k) * binaryExpansion(
      k,
      n,
      b2
    ) * b.equivalent(RmlVariableComparisonExpr(b1.argument, b2.argument, AttributeBinOp.EQ))
  }
}
