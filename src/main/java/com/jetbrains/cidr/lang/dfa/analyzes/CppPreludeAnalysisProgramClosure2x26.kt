/*
 * Selects each V whose varType is a non-const reference for a v that is not a parameter, or an
 * unsafe type for a v that is not an array var.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.T
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput
import com.jetbrains.cidr.lang.dfa.input.GlobalInputGlobal

internal object CppPreludeAnalysisProgramClosure2x26 : (ExpressionBuilder, V) -> RmlRelationExpression {
  override operator fun invoke(builder: ExpressionBuilder, v: V): RmlRelationExpression =
          with(builder) {
            // Since * binds tighter than +, the two cases stay apart; t is bound by exist, so one
            // type of v fitting either case keeps v.
            exist { t: T ->
              varType(v, t) * (GlobalInputGlobal.referenceType(t) *
                      !GlobalInputGlobal.parameter(some, some, v, some) *
                      !GlobalInputGlobal.constType(t) + unsafeType(t) *
                      !GlobalInput.arrayVar(some, v, some))
            }
          }
}
