/*
 * Defers incomingHeapPT(s, k, c2, f, c) until a builder is supplied.
 * FieldsAnalysisUpdateClosure2x13x1 passes it to If as the Else arm.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.F
import com.intellij.rml.dfa.api.rml.input.K
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

class IncomingHeapBranch(
      private val s: S,
      private val k: K,
      private val c2: C,
      private val f: F,
      private val c: C
    ) : (ExpressionBuilder) -> RmlRelationExpression {
  override fun invoke(builder: ExpressionBuilder): RmlRelationExpression {
    // The captured values are passed in the order incomingHeapPT takes them, with c2 before f and
    // c last.
    return with(builder) { incomingHeapPT(s, k, c2, f, c) }
  }
}
