/*
 * Relates s0 and v when v is not assigned at s0 and some s1 reached by jump from s0 has valueUsed
 * for v.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.analyses.valueUsed
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

object CppPreludeAnalysisProgramClosure2x22x1x1 : (ExpressionBuilder, S, V) -> RmlRelationExpression {
  override fun invoke(builder: ExpressionBuilder, s0: S, v: V): RmlRelationExpression {
    return with(builder) {
      // The ! test uses s0 alone, and s1 is bound only inside exist.
      !assigned(s0, v) *
      exist { s1: S ->
        jump(s0, s1) * valueUsed(s1, v)
      }
    }
  }
}
