/*
 * For placeholders ph1 and ph2 bound by rml.exist in FieldPointsToCallBuilder, combines the
 * modifiedHeapPT fact over ph1, f and ph2 with SubstitutePlaceholdersInsensitive facts mapping ph1
 * to c1 and ph2 to c2.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.F
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

internal class FieldPointsToSubstituteBuilder(
  private val rml: ExpressionBuilder,
  private val m: M,
  private val f: F,
  private val analysis: MustPointsToAnalysis,
  private val o: O,
  private val c1: C,
  private val c2: C,
) :
  (C, C) -> RmlRelationExpression {
  override fun invoke(
    ph1: C,
    ph2: C
  ): RmlRelationExpression {
    return with(rml) {
      // Both substitutions use the same m and o, so ph1 and ph2 are resolved against the M and O
      // of the enclosing callExpression term.
      rml(modifiedHeapPT, m, rml.some, ph1, f, ph2) *
        rml(analysis.SubstitutePlaceholdersInsensitive, m, o, ph1, c1) *
        rml(analysis.SubstitutePlaceholdersInsensitive, m, o, ph2, c2)
    }
  }
}
