/*
 * Serves as the existential body in CallsAnalysisInitClosure2x1. For a bound v, it requires
 * curFunction(m) and dependentVar(m, v, n), then quantifies again through InitLambda1InnerInner to
 * connect v with r.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.N
import com.intellij.rml.dfa.api.rml.input.R
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput

internal class InitLambda1Inner(private val builder: ExpressionBuilder, private val m: M, private val n: N, private val r: R) : (V) -> RmlRelationExpression {
  override fun invoke(v: V): RmlRelationExpression = with(builder) { 
    // v goes both to dependentVar and to the nested closure, so one variable binds the two parts.
    // m and n stop at this level, and only r is passed deeper.
    GlobalInput.curFunction(m) * dependentVar(m, v, n) * exist(InitLambda1InnerInner(builder, v, r))
  }
}
