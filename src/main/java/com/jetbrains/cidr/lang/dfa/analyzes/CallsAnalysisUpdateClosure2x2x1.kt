/*
 * Merges into inputPT, for each call expression s of m, an entry for every v that m depends on
 * through dependentVar. When v is a parameter of m, the entry comes from the supplied analysis's
 * ArgumentPT, using the argument position n2. Otherwise it comes from incomingPT at s. The n
 * column is carried through from dependentVar.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.analyses.incomingPT
import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.K
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.N
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.lang.StatementBlockBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInputGlobal

internal class CallsAnalysisUpdateClosure2x2x1(private val analysis: CallsAnalysis) : (StatementBlockBuilder) -> Unit {
  override fun invoke(builder: StatementBlockBuilder) {
    // The negated parameter test limits the second branch to v that fail parameter(m, some, v,
    // some), keeping the two branches apart.
    builder.unite(inputPT) { s: S, k: K, m: M, n: N, c: C ->
      callExpression(s, m, some) * exist { v: V ->
        // Parameters take the argument's points-to; other dependent variables keep their incoming one
        dependentVar(m, v, n) * (
          exist { n2: N ->
            GlobalInputGlobal.parameter(m, n2, v, some) * analysis.ArgumentPT(s, k, m, n2, c)
          } +
            ((!GlobalInputGlobal.parameter(m, some, v, some)) * incomingPT(s, k, v, c))
          )
      }
    }
  }
}
