/*
 * Combines relations with the builder's * and + operators into one expression over s, k, c1, f and
 * c2, which joins reachability, two alternative conditions on c1, a field check, a heap filter and
 * the possible values of c2.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.analyses.cumulativeReached
import com.intellij.rml.dfa.api.rml.analyses.incomingPT
import com.intellij.rml.dfa.api.rml.input.B
import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.F
import com.intellij.rml.dfa.api.rml.input.K
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

internal class FieldsAnalysisUpdateClosure2x1(private val analysis: FieldsAnalysis) : (ExpressionBuilder, S, K, C, F, C) -> RmlRelationExpression {
  override fun invoke(builder: ExpressionBuilder, s: S, k: K, c1: C, f: F, c2: C): RmlRelationExpression = with(builder) {
    cumulativeReached(s, k) *
      (unresolvedCallTransitive(s, const<B>(false)) * invalidatedRecords(c1) +
        exist { v: V -> uncontrolledFieldStmt(s, v, f) * incomingPT(s, k, v, c1) }) *
      analysis.RecordHasField(c1, f) *
      analysis.HeapPTFilter(s, c1, f, c2) *
      possibleValues(c2)
  }
}
