/*
 * Builds the expression linking a call result o and caller context k1 to a value c. It finds a
 * call s to m that yields o, the callee context k2 that callContext pairs with s and k1, and m's
 * result value c1 under k2. It then maps c1 to c through substitutePlaceholders.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.K
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

// The call result value: the callee's result points-to with placeholders substituted for the caller context.
internal object CallsAnalysisUpdateClosure2x12 : (ExpressionBuilder, O, K, C) -> RmlRelationExpression {
  override fun invoke(builder: ExpressionBuilder, o: O, k1: K, c: C): RmlRelationExpression = builder.run {
    // Only o, k1 and c stay free, so different calls, callees or callee contexts that give the
    // same triple add no separate facts.
    exist { m: M, s: S, c1: C, k2: K ->
      times(times(times(invoke(callExpression, s, m, o), invoke(callContext, s, k1, k2)),
                  invoke(functionResultPT, m, k2, c1)),
            invoke(substitutePlaceholders, s, m, k1, c1, c))
    }
  }
}
