/*
 * Builds a relation over o and b that exists over some m. It joins GlobalInput.curFunction(m) and
 * conditionHoldsAny(m, o, b) by *, then joins that with a choice: dependentCondition(m, o, some,
 * some) negated, or the nested closure's result.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.B
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput

object AlwaysTrueStatementAnalysisProgramClosure2x2 : (ExpressionBuilder, O, B) -> RmlRelationExpression {
  override fun invoke(assign: ExpressionBuilder, o: O, b: B): RmlRelationExpression {
    return with(assign) {
      // One m is bound here and passed to every part, including the nested closure, so every part
      // constrains the same m.
      exist { m: M ->
        GlobalInput.curFunction(m) *
        conditionHoldsAny(m, o, b) *
        (
          !dependentCondition(m, o, some, some) +
          exist(AlwaysTrueStatementAnalysisProgramClosure2x2x1x1(assign, m, o, b))
        )
      }
    }
  }
}
