/*
 * Gives the constant-store case: when reached statement s stores constant c2 into field f through
 * a variable, f of every constant aliasing that variable's pointee under k may now hold c2.
 * Points-to facts come from incomingPT, the state before s.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.analyses.cumulativeReached
import com.intellij.rml.dfa.api.rml.analyses.incomingPT
import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.F
import com.intellij.rml.dfa.api.rml.input.K
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput

internal object FieldsAnalysisUpdateClosure2x4 : (ExpressionBuilder, S, K, C, F, C) -> RmlRelationExpression {
  override fun invoke(builder: ExpressionBuilder, s: S, k: K, c1: C, f: F, c2: C): RmlRelationExpression = with(builder) {
    // v and c are bound only inside exist: any variable v that s stores c2 through, paired with
    // any c that v may point to entering s under k, adds c1 whenever c aliases c1 in k.
    cumulativeReached(s, k) * exist { v: V, c: C ->
      GlobalInput.storeConst(s, v, f, c2) *
        incomingPT(s, k, v, c) *
        aliasingConsts(k, c, c1)
    }
  }
}
