/*
 * Relates s and v through four alternatives summed with +: GlobalInput.use, a globalVar paired
 * with exitStmt, a call argument under a call expression, and a dependent var that is not a
 * parameter.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.InputRelations
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput
import com.jetbrains.cidr.lang.dfa.input.GlobalInputGlobal

object CppPreludeAnalysisProgramClosure2x21 : (ExpressionBuilder, S, V) -> RmlRelationExpression {
  override fun invoke(builder: ExpressionBuilder, s: S, v: V): RmlRelationExpression {
    return with(builder) {
      GlobalInput.use(s, v, some) +
      GlobalInputGlobal.globalVar(v, some) * InputRelations.exitStmt(some, s) +
      exist { o: O ->
        GlobalInput.callVarArgument(o, some, v) * callExpression(s, some, o)
      } +
      exist { m: M ->
        callExpression(s, m, some) *
        dependentVar(m, v, some) *
        !GlobalInputGlobal.parameter(m, some, v, some)
      }
    }
  }
}
