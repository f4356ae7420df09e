/*
 * Joins GlobalInput.load(s, v, v2, f) with incomingPT(s, k, v2, c2), then with an If on
 * varValueUnknown(v2). The two arms of that If are the PossibleValuesBranch and IncomingHeapBranch
 * function objects.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.analyses.incomingPT
import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.F
import com.intellij.rml.dfa.api.rml.input.K
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.cidr.lang.dfa.input.GlobalInput

class FieldsAnalysisUpdateClosure2x13x1(
  private val builder: ExpressionBuilder,
  private val s: S,
  private val v: V,
  private val k: K,
  private val c: C
) : (F, V, C) -> RmlRelationExpression {
  override fun invoke(f: F, v2: V, c2: C): RmlRelationExpression {
    // The If arm depends only on the captured c, through PossibleValuesBranch(c). The Else arm
    // relates c2 and f to c through incomingHeapPT, using the captured s and k.
    return with(builder) {
      ((GlobalInput.load(s, v, v2, f) * incomingPT(s, k, v2, c2)) * (builder.If(varValueUnknown(v2),
                                                                                PossibleValuesBranch(c)).Else(
        IncomingHeapBranch(s, k, c2, f, c)
      )))
    }
  }
}
