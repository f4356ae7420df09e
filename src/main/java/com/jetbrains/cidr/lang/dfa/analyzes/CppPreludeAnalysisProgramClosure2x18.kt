/*
 * Combines the GlobalInput.copy relation on s, v0 and result with an existential over r that links
 * two nested closures.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.F
import com.intellij.rml.dfa.api.rml.input.R
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput

object CppPreludeAnalysisProgramClosure2x18 : (ExpressionBuilder, S, V, F, V) -> RmlRelationExpression {
  override fun invoke(builder: ExpressionBuilder, s: S, v0: V, function: F, result: V): RmlRelationExpression {
    return with(builder) {
      // Both nested closures get the same r, so they must agree on it; v0 and result reach only
      // the first, and function reaches only the second.
      GlobalInput.copy(s, v0, result) *
      exist { r: R ->
        exist(CppPreludeAnalysisProgramClosure2x18x1x1(this, v0, result, r)) *
        exist(CppPreludeAnalysisProgramClosure2x18x1x2(this, function, r))
      }
    }
  }
}
