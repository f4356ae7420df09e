/*
 * Relates a V to a C as the union of two cases: placeholder values of a dependent var at a start
 * statement, or varPossibleValues when overflownDependentVar(v) holds.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.analyses.varPossibleValues
import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.InputRelations
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.N
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInputGlobal

internal object CppPreludeAnalysisProgramClosure2x25 : Function3<ExpressionBuilder,
  V, C, RmlRelationExpression> {
  override operator fun invoke(builder: ExpressionBuilder, v: V, c: C): RmlRelationExpression = with(builder) {
    // m, n and s are hidden by exist, so only a matching chain of startStmt, dependentVar and
    // placeholderValue is needed to keep the pair (v, c).
    exist { m: M, n: N, s: S ->
      InputRelations.startStmt(m, s) * dependentVar(m, v, n) *
              GlobalInputGlobal.placeholderValue(n, c)
    } +
            (overflownDependentVar(v) * varPossibleValues(v, c))
  }
}
