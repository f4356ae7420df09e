/*
 * Builds a condition on (s, v, c). It holds when writeMemberNotThisReceiver(s, v) holds, or when v
 * is not assigned at s and the dereference case with c equal to "0" does not apply.
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.C
import com.jetbrains.sourceglider.contextSensitive.input.GlobalInput
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.contextSensitive.input.V
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder
import kotlin.jvm.functions.Function4

/**
 * The analysis is kept only so that GlobalMode can be read each time an expression is built.
 */
internal class MayPointsToAnalysisProgramClosure2x14(private val analysis: MayPointsToAnalysis) : Function4<ExpressionBuilder, S, V, C, RmlRelationExpression> {
  override fun invoke(assign: ExpressionBuilder, s: S, v: V, c: C) = with(assign) {
    // GlobalMode selects the recursive assignment relation instead of the direct one
    !(If(analysis.GlobalMode) { assignedRecursive(s, v) } Else { assigned(s, v) }) *
        !(GlobalInput.dereferenceExpression(s, v, some) * (c equals const<C>("0"))) +
        GlobalInput.writeMemberNotThisReceiver(s, v)
  }
}
