/*
 * Builds a relation over mCur, mNext, k, n and c2 by binding kCur and c1 inside exist and chaining
 * four constraints with times. The shared kCur and c1 carry the functionArgumentPT result into
 * substitutePlaceholders2, so c2 is reached only through c1.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.K
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.N
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput

// Substitutes a call argument of the current function into the callee's context.
internal object ParametersSubstitutorAnalysisProgramClosure2x2 : (ExpressionBuilder, M, M, K, N, C) -> RmlRelationExpression {
    /**
     * c2 is the only C value in the signature, and c1 stays internal. Callers cannot fix c1
     * directly; only functionArgumentPT can choose it.
     */
    override fun invoke(builder: ExpressionBuilder, mCur: M, mNext: M, k: K, n: N, c2: C): RmlRelationExpression =
        with(builder) {
            // substitutePlaceholders2 gets const(true) as its last argument. Closure 2x3 passes
            // its b parameter in that position instead.
            exist { kCur: K, c1: C ->
                times(
                    times(
                        times(
                            invoke(GlobalInput.curFunction, mCur),
                            invoke(applicableContext, mNext, k)
                        ),
                        invoke(functionArgumentPT, mCur, kCur, mNext, k, n, c1)
                    ),
                    invoke(substitutePlaceholders2, kCur, c1, c2, some, const(true))
                )
            }
        }
}
