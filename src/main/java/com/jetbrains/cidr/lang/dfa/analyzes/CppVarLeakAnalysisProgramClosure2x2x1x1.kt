/*
 * Relates a call o to an N value n when o may leak through n.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.N
import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput

internal class CppVarLeakAnalysisProgramClosure2x2x1x1(private val analysis: CppVarLeakAnalysis) : (ExpressionBuilder, O, N) -> RmlRelationExpression {
  override fun invoke(expressionBuilder: ExpressionBuilder, o: O, n: N): RmlRelationExpression {
    return with(expressionBuilder) {
      // One case: o calls some m, and LeakedParameter holds for m and n. The other case: o is
      // unresolved and not a safeCall. That second case never mentions n, so it pairs o with every
      // n.
      exist { m: M ->
        callExpression(some, m, o) * analysis.LeakedParameter(m, n)
      } + unresolvedCall(some, o) * !GlobalInput.safeCall(some, o)
    }
  }
}
