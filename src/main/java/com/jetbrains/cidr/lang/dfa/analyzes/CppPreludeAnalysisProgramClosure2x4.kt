/*
 * Relates a V to its T from either relation, localVar from GlobalInput or globalVar from
 * GlobalInputGlobal, summed so a v found in either source yields its pair (v, t).
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.T
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput
import com.jetbrains.cidr.lang.dfa.input.GlobalInputGlobal

internal object CppPreludeAnalysisProgramClosure2x4 : Function3<ExpressionBuilder,
  V, T, RmlRelationExpression> {
  override operator fun invoke(builder: ExpressionBuilder, v: V, t: T): RmlRelationExpression = with(builder) {
    GlobalInput.localVar(v, t) + GlobalInputGlobal.globalVar(v, t)
  }
}
