package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.analyses.conditionVar2
import com.intellij.rml.dfa.api.rml.analyses.incomingPT
import com.intellij.rml.dfa.api.rml.input.B
import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.K
import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.api.rml.input.P
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.api.rml.input.STR
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput

/**
 * Holds when some "==" condition on two values, both pointed to from (s, k) through the same
 * string literal, is true and `b` is the true constant.
 */
internal object ConditionsAnalysisEvaluateConditionHoldsClosure2x1 :
  (ExpressionBuilder, S, K, O, B) -> RmlRelationExpression {
  /**
   * Outside the outer exist, constTrue(b) empties the result for any b but the true constant.
   */
  override fun invoke(builder: ExpressionBuilder, s: S, k: K, o: O, b: B): RmlRelationExpression = builder.run {
    // Each inner exist binds its own c; only str is shared, so v1 and v2 may reach different c
    // holding the same literal.
    exist { v1: V, v2: V, str: STR ->
      conditionVar2(o, const<B>(true), v1, v2, const<P>("==")) * exist { c: C ->
        incomingPT(s, k, v1, c) * GlobalInput.stringLiteral(c, str)
      } * exist { c: C ->
        incomingPT(s, k, v2, c) * GlobalInput.stringLiteral(c, str)
      }
    } * constTrue(b)
  }
}
