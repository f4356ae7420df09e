/*
 * Builds a relation over (s, k, v, c) as the sum of three cases: a constant assignment filtered by
 * heapInsensitiveConstant, assignmentFromAlloc, and an assignment from an expression or a
 * non-initialized declarator.
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.C
import com.jetbrains.sourceglider.contextSensitive.input.GlobalInput
import com.jetbrains.sourceglider.contextSensitive.input.K
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.contextSensitive.input.V
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder
import kotlin.jvm.functions.Function5

internal object MayPointsToAnalysisProgramClosure2x15 : Function5<ExpressionBuilder, S, K, V, C, RmlRelationExpression> {
  override fun invoke(assign: ExpressionBuilder, s: S, k: K, v: V, c: C) = with(assign) {
    // In the last case c is unconstrained unless v is an unsignedIntTypeVariable, where only c >=
    // "0" passes. k appears only in the assignmentFromAlloc term.
    GlobalInput.assignmentFromConstant(s, v, c) * heapInsensitiveConstant(c) + assignmentFromAlloc(s, k, v, c) +
        (GlobalInput.assignmentFromExpression(s, v, some) + GlobalInput.nonInitializedDeclarator(s, v, some)) *
        (!GlobalInput.unsignedIntTypeVariable(v) + (c greaterEqu const<C>("0")))
  }
}
