/*
 * Combines a condition-carrying statement with a not-null check on that condition. Because k is
 * left unconstrained, each matching (s, o, b) appears paired with every value of k.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.analyses.statementWithCondition
import com.intellij.rml.dfa.api.rml.input.B
import com.intellij.rml.dfa.api.rml.input.K
import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.Any
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

/**
 * Statements whose condition is a redundant not-null check, for any value of [K].
 */
internal object ConditionsAnalysisInitClosure2x3 : (ExpressionBuilder, S, K, O, B) -> RmlRelationExpression {
  override fun invoke(builder: ExpressionBuilder, s: S, k: K, o: O, b: B): RmlRelationExpression = with(builder) {
    // Any(k) places k in the result without restricting it.
    statementWithCondition(s, o) * notNullCheckCondition(o, b) * Any(k)
  }
}
