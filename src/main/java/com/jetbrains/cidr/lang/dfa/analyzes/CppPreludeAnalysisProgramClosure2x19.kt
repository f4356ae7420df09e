/*
 * Builds a relation on s, v and function as the + sum of three GlobalInput store relations and
 * copyFields.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.F
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput

object CppPreludeAnalysisProgramClosure2x19 : (ExpressionBuilder, S, V, F) -> RmlRelationExpression {
  override fun invoke(builder: ExpressionBuilder, s: S, v: V, function: F): RmlRelationExpression {
    return with(builder) {
      // Positions filled with some are not bound by this closure's parameters; storeExpr takes no
      // such extra argument.
      GlobalInput.storeConst(s, v, function, some) +
      GlobalInput.storeVar(s, v, function, some) +
      GlobalInput.storeExpr(s, v, function) +
      copyFields(s, v, function, some)
    }
  }
}
