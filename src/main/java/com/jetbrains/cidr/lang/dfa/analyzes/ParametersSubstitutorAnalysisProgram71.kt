/*
 * Builds one relation for a given m, k and c from the builder held in assign, joining with * the
 * curFunction term, applicableContext, a dereference check and two substitutePlaceholders2 checks.
 * ParametersSubstitutorAnalysisProgramClosure2x7 creates it with v, o and mPrev fixed and passes
 * it to exist.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.unknownConst
import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.K
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput

class ParametersSubstitutorAnalysisProgram71(private val assign: ExpressionBuilder, private val v: V, private val o: O, private val mPrev: M) : Function3<M, K, C, RmlRelationExpression> {
  /**
   * pointerDereferenceExpr is required with c and negated with unknownConst in its place.
   * substitutePlaceholders2 is required with const("1") and mPrev, and negated with unknownConst
   * and some in those slots.
   */
  override fun invoke(m: M, k: K, c: C): RmlRelationExpression {
    return assign.run { (GlobalInput.curFunction(m) * applicableContext(m, k) * pointerDereferenceExpr(m, k, v, c, o) * not(pointerDereferenceExpr(m, k, v, unknownConst, o))) * substitutePlaceholders2(k, c, const<C>("1"), mPrev, const(false)) * not(substitutePlaceholders2(k, c, unknownConst, some, const(false))) }
  }
}
