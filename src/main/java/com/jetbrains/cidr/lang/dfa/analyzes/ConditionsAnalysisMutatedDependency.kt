/*
 * Captures a builder, n and o at construction, so the object can act as a plain function from a
 * statement to a relation and be invoked once per statement.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.analyses.statementWithCondition
import com.intellij.rml.dfa.api.rml.input.N
import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

/**
 * Statements that mutate a dependent variable [n] and carry the condition [o].
 */
internal class ConditionsAnalysisInitClosure2x4x1(
  val builder: ExpressionBuilder,
  val n: N,
  val o: O,
) : (S) -> RmlRelationExpression {
  override fun invoke(s: S): RmlRelationExpression = with(builder) {
    // `*` joins the two relations as a conjunction, so a statement is included only when both hold
    // for it.
    mutatedDependentVar(s, n) * statementWithCondition(s, o)
  }
}
