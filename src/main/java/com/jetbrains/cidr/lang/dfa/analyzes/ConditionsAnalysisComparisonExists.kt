package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.analyses.statementWithCondition
import com.intellij.rml.dfa.api.rml.input.B
import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.InputRelations
import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.api.rml.input.P
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

/**
 * Holds for a condition and block when the condition compares some variable with `!= 0`
 * and that variable is never nullable at any statement carrying the condition.
 */
internal object ConditionsAnalysisInitClosure2x2 : (ExpressionBuilder, O, B) -> RmlRelationExpression {
  /**
   * A comparison that has one or more statements carrying o with nullable v does not count.
   */
  override fun invoke(builder: ExpressionBuilder, o: O, b: B): RmlRelationExpression = with(builder) {
    // forAll sits inside exist, so one v must both be compared with 0 and stay non-nullable
    // everywhere. If no statement carries o, forAll holds vacuously.
    exist { v: V ->
      InputRelations.comparisonWithConstCondition(o, b, v, const<C>("0"), const<P>("!=")) *
      forAll { s: S -> statementWithCondition(s, o) implies !nullablePointer(s, v) }
    }
  }
}
