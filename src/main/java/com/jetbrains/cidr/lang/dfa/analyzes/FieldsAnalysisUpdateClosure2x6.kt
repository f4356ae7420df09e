/*
 * Handles a field store whose target pointer may reach unknownConst before s under k. Since the
 * written object cannot be identified, the relation leaves both c1 and c2 open, using the generic
 * store input rather than storeConst or storeVar.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.analyses.cumulativeReached
import com.intellij.rml.dfa.api.rml.analyses.incomingPT
import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.F
import com.intellij.rml.dfa.api.rml.input.K
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.api.rml.unknownConst
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.Any
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

// A store through a pointer to an unknown constant may update the field of any constant
internal object FieldsAnalysisUpdateClosure2x6 : (ExpressionBuilder, S, K, C, F, C) -> RmlRelationExpression {
  override fun invoke(builder: ExpressionBuilder, s: S, k: K, c1: C, f: F, c2: C): RmlRelationExpression = with(builder) {
    // Only v is quantified; Any(c1) places no constraint on c1 and possibleValues(c2) allows every
    // value, so a single such store yields a tuple for each constant and each value at field f.
    cumulativeReached(s, k) * exist { v: V ->
      store(s, v, f) *
        incomingPT(
          s, k, v,
          unknownConst
        ) *
        Any(c1) * possibleValues(
        c2
      )
    }
  }
}
