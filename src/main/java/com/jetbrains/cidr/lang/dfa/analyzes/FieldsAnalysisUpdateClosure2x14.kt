/*
 * Builds a relation expression gated by cumulativeReached(s, k). Under it, some v2 and f must
 * satisfy GlobalInput.load(s, v, v2, f), at least one of four alternative conditions, and
 * varPossibleValues(v, c). The object holds no state and only composes relations from the DSL and
 * the global inputs.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.analyses.cumulativeReached
import com.intellij.rml.dfa.api.rml.analyses.incomingPT
import com.intellij.rml.dfa.api.rml.analyses.varPossibleValues
import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.F
import com.intellij.rml.dfa.api.rml.input.K
import com.intellij.rml.dfa.api.rml.input.R
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput
import com.jetbrains.cidr.lang.dfa.input.GlobalInputGlobal

object FieldsAnalysisUpdateClosure2x14 : (ExpressionBuilder, S, K, V, C) -> RmlRelationExpression {
  override operator fun invoke(unite: ExpressionBuilder, s: S, k: K, v: V, c: C): RmlRelationExpression {
    return with(unite) {
      // v2, f, r and c2 are bound by exist, so only s, k, v and c stay free. The alternatives are:
      // v2's value is unknown; f is not a field of anything; f is a field of a union record; or v2
      // may point to a c2 that is neither a placeholder value, a record instance nor a malloc
      // call.
      cumulativeReached(s, k) * exist { v2: V, f: F ->
        GlobalInput.load(s, v, v2, f) *
          (varValueUnknown(v2) +
            !GlobalInputGlobal.field(f, some, some) +
            exist { r: R -> GlobalInputGlobal.field(f, r, some) * GlobalInputGlobal.union(r) } +
            exist { c2: C ->
              incomingPT(s, k, v2, c2) * !GlobalInputGlobal.placeholderValue(some, c2) * !recordInstance(c2, some) * !allMallocCalls(c2)
            }) *
          varPossibleValues(v, c)
      }
    }
  }

}
