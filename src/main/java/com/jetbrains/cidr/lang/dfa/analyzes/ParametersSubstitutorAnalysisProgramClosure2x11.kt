/*
 * Builds a relation over statement s and value o that holds when s is a return of a variable, a
 * constant or an expression that gives o.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput

internal object ParametersSubstitutorAnalysisProgramClosure2x11 :
  Function3<ExpressionBuilder, S, O, RmlRelationExpression> {
  /**
   * builder.some fills the middle slot of the variable and constant forms, and plus unions the
   * three cases.
   */
  override fun invoke(
    builder: ExpressionBuilder,
    s: S,
    o: O,
  ): RmlRelationExpression = builder.plus(
    builder.plus(
      builder.invoke(GlobalInput.returnVarStmt, s, builder.some, o),
      builder.invoke(GlobalInput.returnConstStmt, s, builder.some, o)
    ),
    builder.invoke(GlobalInput.returnExpressionStmt, s, o)
  )
}
