/*
 * Builds the relation between function m and global variable v for globals whose type is not const
 * and that are uncontrolled within m. That is, a statement of m is an uncontrolledVarStmt for v,
 * or it calls a function for which uncontrolledGlobal already holds.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.InputRelationsExtra
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.api.rml.input.T
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInputGlobal

internal object CppVarLeakAnalysisProgramClosure2x7 : (ExpressionBuilder, M, V) -> RmlRelationExpression {

  override operator fun invoke(builder: ExpressionBuilder, m:M, v:V): RmlRelationExpression =
    with(builder) {
      // Requiring a non-const type filters out globals such as constants before the statements are
      // searched, and the uncontrolledGlobal term on the callee m2 lets a callee's result reach
      // its callers.
      exist { t: T -> GlobalInputGlobal.globalVar(v, t) * !GlobalInputGlobal.constType(t) } *
      exist { s: S -> functionStatement(m, s) *
                   (InputRelationsExtra.uncontrolledVarStmt(s, v) + exist { m2: M -> callExpression(s, m2, some) * uncontrolledGlobal(m2, v) })
      }
    }
}
