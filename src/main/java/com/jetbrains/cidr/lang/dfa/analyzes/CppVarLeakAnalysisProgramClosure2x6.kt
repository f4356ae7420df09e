/*
 * Builds the relation for function m and node p that holds when m is the current function and some
 * variable v is bound to m and p through GlobalInputGlobal.parameter and is also a leakedVar.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.N
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput
import com.jetbrains.cidr.lang.dfa.input.GlobalInputGlobal

internal object CppVarLeakAnalysisProgramClosure2x6 : (ExpressionBuilder, M, N) -> RmlRelationExpression {

  override operator fun invoke(builder: ExpressionBuilder, m:M, p:N): RmlRelationExpression =
    with(builder) {
      // The variable is existentially quantified, so several leaked variables matching the same m
      // and p give one result, not one per variable.
      GlobalInput.curFunction(m) * exist { v: V -> GlobalInputGlobal.parameter(m, p, v, some) * leakedVar(v) }
    }
}
