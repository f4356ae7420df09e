/*
 * Builds the varInvalidationStmt rule for a statement s and a variable v. It is a union of three
 * cases, so (s, v) holds if any one case matches.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.api.rml.input.T
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput
import com.jetbrains.cidr.lang.dfa.input.GlobalInputGlobal

// Assignment rule over statements and variables, used by CppVarLeakAnalysis.
internal object CppVarLeakAnalysisProgramClosure2x9: (ExpressionBuilder, S, V) -> RmlRelationExpression {
  override fun invoke(assign: ExpressionBuilder, s: S, v: V): RmlRelationExpression {
    // The second case needs a global v whose type is not const. The third case needs s to be a
    // call to some m with uncontrolledGlobal(m, v).
    return with(assign) {
      // Any non-initialized declarator of v matches, whatever its third column holds.
      GlobalInput.nonInitializedDeclarator(s, v, some) +
      unresolvedCallTransitive(s, const(true)) * exist<T> { t ->
        GlobalInputGlobal.globalVar(v, t) * !GlobalInputGlobal.constType(t)
      } +
      exist<M> { m ->
        callExpression(s, m, some) * uncontrolledGlobal(m, v)
      }
    }
  }
}
