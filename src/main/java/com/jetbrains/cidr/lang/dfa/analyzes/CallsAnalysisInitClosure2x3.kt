/*
 * Holds for m when it is the current function, is not a void function, and has no statement
 * matching CallsInitMustCallInner.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput
import com.jetbrains.cidr.lang.dfa.input.GlobalInputGlobal

internal object CallsAnalysisInitClosure2x3 : (ExpressionBuilder, M) -> RmlRelationExpression {
  override fun invoke(unite: ExpressionBuilder, m: M): RmlRelationExpression =
    with(unite) {
      times(
        times(GlobalInput.curFunction(m), not(GlobalInputGlobal.voidFunction(m))),
        not(exist(CallsInitMustCallInner(unite, m))),
      )
    }
}
