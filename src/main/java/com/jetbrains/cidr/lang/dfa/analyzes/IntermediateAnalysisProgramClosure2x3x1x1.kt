/*
 * Builds one relation expression per candidate n2 for an enclosing quantifier, tying a dependent
 * condition over the captured values to n2 having must-value c1.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.N
import com.intellij.rml.dfa.api.rml.input.P
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

internal class IntermediateAnalysisProgramClosure2x3x1x1(private val e: ExpressionBuilder, private val m: M, private val c2: C, private val p: P, private val n1: N, private val c1: C) : (N) -> RmlRelationExpression {
  override fun invoke(n2: N): RmlRelationExpression = with(e) {
    // Both conditions must hold for the same m and n2.
    dependentCondition1(m, n2, c2, p, n1) * inputMustPT(m, n2, c1)
  }
}
