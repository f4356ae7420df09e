/*
 * Gives a per-variable check of whether a call passes variable v in a way that leaks.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.N
import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput

/**
 * v and the builder are captured when the object is built, so every invoke tests the same
 * variable.
 */
internal class CppVarLeakAnalysisProgramClosure2x2x1x2x1(
  private val expressionBuilder: ExpressionBuilder,
  private val v: V,
  private val analysis: CppVarLeakAnalysis
) : (O, N) -> RmlRelationExpression {
  override fun invoke(o: O, n: N): RmlRelationExpression {
    return with(expressionBuilder) {
      // A pair (o, n) holds only when callVarArgument links o, n and v, and CallArgumentLeak also
      // holds for o and n.
      GlobalInput.callVarArgument(o, n, v) * analysis.CallArgumentLeak(o, n)
    }
  }
}
