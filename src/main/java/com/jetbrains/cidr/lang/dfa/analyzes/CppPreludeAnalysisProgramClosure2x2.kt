/*
 * Wraps GlobalInput.freeStandingCondition on s and o as a builder closure and adds nothing else to
 * the relation.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput

object CppPreludeAnalysisProgramClosure2x2 : (ExpressionBuilder, S, O) -> RmlRelationExpression {
  override fun invoke(builder: ExpressionBuilder, s: S, o: O): RmlRelationExpression {
    return with(builder) {
      // Both parameters pass through unchanged and in the same order, so this closure yields
      // exactly this one input relation.
      GlobalInput.freeStandingCondition(s, o)
    }
  }
}
