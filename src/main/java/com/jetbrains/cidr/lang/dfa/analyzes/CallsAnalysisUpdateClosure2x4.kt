/*
 * Builds an expression over a current function `method1` and two bound dependencies, for one
 * `kind1`, `block1` and `predicate1`. `seq11` is passed directly into the condition relations.
 * `seq1` is reached only through `dependency2`, which must carry its placeholder value.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.analyses.binaryExpansion
import com.intellij.rml.dfa.api.rml.input.B
import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.K
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.N
import com.intellij.rml.dfa.api.rml.input.P
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput
import com.jetbrains.cidr.lang.dfa.input.GlobalInputGlobal

internal object CallsAnalysisUpdateClosure2x4 : (
  (        ExpressionBuilder,
  K,
  C,
  C,
  P,
  B) -> RmlRelationExpression
  ) {
  override fun invoke(
    uniteBuilder: ExpressionBuilder,
    kind1: K,
    seq1: C,
    seq11: C,
    predicate1: P,
    block1: B,
  ): RmlRelationExpression = with(uniteBuilder) {
    // `method1`, `dependency1` and `dependency2` are bound by `exist`, so they are not parameters
    // of `invoke`. The dependent-condition branch also needs `binaryExpansion` of `dependency1`,
    // while the overflown branch does not mention `dependency1`.
    exist { method1: M, dependency1: N, dependency2: N ->
      GlobalInput.curFunction(method1) *
      (dependentCondition1(method1, dependency2, seq11, predicate1, dependency1) * binaryExpansion(kind1, dependency1, block1) + overflownDependentConditions1(dependency2, seq11, predicate1)) *
      GlobalInputGlobal.placeholderValue(dependency2, seq1)
    }
  }
}
