/*
 * Builds the iteration rule for a variable v changed as a global by a called function. The call's
 * summary gives a placeholder, and SubstitutePlaceholdersInsensitive maps it to a value c at that
 * call.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.K
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

// Step for a variable whose value comes from globals modified by a call.
internal class MustPointsToAnalysisIterateClosure2x1x1x10(private val thisAnalysis: MustPointsToAnalysis) : (ExpressionBuilder, V, C) -> RmlRelationExpression {
  /**
   * Holds for (v, c) if some call at s leaves v pointing to c.
   */
  override fun invoke(unite: ExpressionBuilder, v: V, c: C): RmlRelationExpression =
    unite.exist { s: S, m: M, ph: C, o: O ->
      unite.times(
        unite.times(
          unite.exist { k: K ->
            unite.times(
              unite(callExpression,
                    s,
                    m,
                    o),
              unite(modifiedGlobalsPT,
                    m,
                    k,
                    v,
                    ph)
            )
          },

          unite(thisAnalysis.SubstitutePlaceholdersInsensitive,
                m,
                o,
                ph,
                c)),

        unite(thisAnalysis.ValueUsedNext,
              s,
              v),
      )
    }
}
