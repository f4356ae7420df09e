/*
 * Builds a relation expression that ties a call at `stmt` in `method` to the pair `seq1` and
 * `seq11`, as a function value taking six arguments. In one branch, where the placeholder relation
 * for `some` and `seq1` does not hold, `seq1` must equal `seq11`. The other branch is built by
 * `CallsAnalysisUpdateClosure2x3x1`.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.K
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInputGlobal

internal object CallsAnalysisUpdateClosure2x3 : (
  (        ExpressionBuilder,
  S,
  M,
  K,
  C,
  C) -> RmlRelationExpression
  ) {
  override fun invoke(
    assignBuilder: ExpressionBuilder,
    stmt: S,
    method: M,
    kind1: K,
    seq1: C,
    seq11: C,
  ): RmlRelationExpression = with(assignBuilder) {
    // `kind1` is used only in the delegated branch. `some` comes from the builder's scope through
    // `with`, and the same builder is passed on to the delegated branch.
    callExpression(stmt, method, some) *
    (!GlobalInputGlobal.placeholderValue(some, seq1) *
     (seq1 equals seq11) + exist(CallsAnalysisUpdateClosure2x3x1(assignBuilder,
                                                                  seq1,
                                                                  stmt,
                                                                  kind1,
                                                                  method,
                                                                  seq11)))
  }
}
