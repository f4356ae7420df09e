/*
 * Keeps o that both alwaysTrueStatement and GlobalInput.shortCuttedBranch select.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput

object AlwaysTrueStatementAnalysisProgramClosure2x5 : (ExpressionBuilder, O) -> RmlRelationExpression {
  override fun invoke(assign: ExpressionBuilder, o: O): RmlRelationExpression {
    return with(assign) {
      // Closure2x7 uses the same alwaysTrueStatement(o) but negates shortCuttedBranch, so the two
      // results never share an o.
      alwaysTrueStatement(o) *
      GlobalInput.shortCuttedBranch(o)
    }
  }
}
