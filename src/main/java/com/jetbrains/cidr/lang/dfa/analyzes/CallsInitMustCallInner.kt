/*
 * Relates a statement s to m when functionStatement(m, s) holds and returnStmt holds for s with
 * some as its second argument. CallsAnalysisInitClosure2x3 negates its existential.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

internal class CallsInitMustCallInner(private val assign: ExpressionBuilder, private val m: M) :
  (S) -> RmlRelationExpression {
  override fun invoke(s: S): RmlRelationExpression =
    with(assign) {
      times(
        functionStatement(m, s),
        returnStmt(s, some),
      )
    }
}
