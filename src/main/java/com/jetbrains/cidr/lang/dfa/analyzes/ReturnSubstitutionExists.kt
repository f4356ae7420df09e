/*
 * Supplies the per-S body that ParametersSubstitutorAnalysisProgramClosure2x6x2 quantifies with
 * exist for a fixed s. It multiplies a negated EQ comparison of the argument attributes of s and
 * s2 with returnConstStmt of s2.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.scripts.rml.dsl.ast.AttributeBinOp
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlVariableComparisonExpr
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput

internal class ReturnSubstitutionExists(private val assign: ExpressionBuilder, private val s: S) : (S) -> RmlRelationExpression {

  override operator fun invoke(s2: S) =
    assign.run {
      // The negated comparison excludes s itself, since its argument equals its own, and also
      // excludes any other S whose argument equals that of s.
      not(RmlVariableComparisonExpr(s.argument, s2.argument, AttributeBinOp.EQ)) * GlobalInput.returnConstStmt(s2, some, some)
    }
}
