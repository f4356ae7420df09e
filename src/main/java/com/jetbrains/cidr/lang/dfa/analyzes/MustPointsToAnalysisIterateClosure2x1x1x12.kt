/*
 * Builds the relation of a placeholder ph1 and field f that holds when some statement both newly
 * accesses f through ph1 in the input heap and already accesses f through a different placeholder
 * ph2. The result drops s and ph2 and keeps only ph1 and f.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.F
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.scripts.rml.dsl.ast.AttributeBinOp
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlVariableComparisonExpr
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInputGlobal

internal class MustPointsToAnalysisIterateClosure2x1x1x12(private val analysis: MustPointsToAnalysis) :
  (ExpressionBuilder, C, F) -> RmlRelationExpression {
  override fun invoke(builder: ExpressionBuilder, ph1: C, f: F): RmlRelationExpression =
    with(builder) {
      // One matching statement and second placeholder are enough. The negated EQ comparison on the
      // bound arguments rejects bindings where ph2 is ph1 itself.
      exist { s: S, ph2: C ->
        val expression =
          analysis.NewInputHeapAccess(s, ph1, f) *
          analysis.InputHeapAccess(s, ph2, f) *
          GlobalInputGlobal.placeholderValue(some, ph1) *
          GlobalInputGlobal.placeholderValue(some, ph2)
        // the two placeholders must differ
        expression * not(
          RmlVariableComparisonExpr(
            ph1.argument,
            ph2.argument,
            AttributeBinOp.EQ
          )
        )
      }
    }
}
