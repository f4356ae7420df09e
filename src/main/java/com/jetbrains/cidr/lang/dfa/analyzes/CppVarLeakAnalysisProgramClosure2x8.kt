/*
 * Computes mutatedDependentVar incrementally. The init block seeds it from statements that touch a
 * current dependent variable, and the loop block pushes those facts forward along jump edges.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.InputRelationsExtra
import com.intellij.rml.dfa.api.rml.input.N
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.lang.IncrementalizeBuilder

internal object CppVarLeakAnalysisProgramClosure2x8: (IncrementalizeBuilder) -> Unit {
  override operator fun invoke(incrementalize: IncrementalizeBuilder) {
    incrementalize.init {
      // A seed fact needs some v with curDependentVar(v, n) and a statement s that either assigns
      // v or is an uncontrolledVarStmt for it.
      assign(mutatedDependentVar) { s: S, n: N ->
        exist { v: V ->
          curDependentVar(v, n) * (InputRelationsExtra.uncontrolledVarStmt(s, v) + assigned(s, v))
        }
      }
    }

    incrementalize.loop {
      // The loop only copies existing facts from prev to its jump successor s, so with no seeds
      // from init it derives nothing.
      assign(mutatedDependentVar) { s: S, v: N ->
        exist { prev: S -> jump(prev, s) * mutatedDependentVar(prev, v) }
      }
    }
  }
}
