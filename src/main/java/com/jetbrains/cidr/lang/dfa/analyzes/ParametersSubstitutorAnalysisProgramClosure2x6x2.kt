/*
 * Supplies the per-S body for return statements, built from returnVarStmt, returnConstStmt and an
 * exist over ReturnSubstitutionExists for the same s.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.cidr.lang.dfa.input.GlobalInput

internal class ParametersSubstitutorAnalysisProgramClosure2x6x2(private val assign: ExpressionBuilder) : (S) -> RmlRelationExpression {

  /**
   * Kotlin gives * higher precedence than +, so this reads returnVarStmt + (returnConstStmt *
   * exist(...)); the exist factor applies only to the returnConstStmt term.
   */
  override operator fun invoke(s: S) =
      assign.run { GlobalInput.returnVarStmt(s, some, some) + GlobalInput.returnConstStmt(s, some, some) * exist(ReturnSubstitutionExists(assign, s)) }

}
