/*
 * Builds a relation over o and m from three inner values bound by exist, joining a curFunction
 * check on mAlloc, a memoryLeakCombined lookup that links mLeak, mAlloc, k and o, and a branch
 * that decides how m relates to mLeak.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.K
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput

// Maps a leaked memory location back to the allocation it came from in the current function.
internal object ParametersSubstitutorAnalysisProgramClosure2x13 : (ExpressionBuilder, O, M) -> RmlRelationExpression {
    /**
     * The body runs inside with(builder), so exist, times, If and the named relations all resolve
     * against the builder, and the result is an expression rather than a computed answer.
     */
    override fun invoke(builder: ExpressionBuilder, o: O, m: M): RmlRelationExpression = with(builder) {
        // If mLeak equals mAlloc, closure 2x13x1x1 relates m to mLeak and k; otherwise m must
        // simply equal mLeak.
        exist { mLeak: M, mAlloc: M, k: K ->
            times(
                times(
                    invoke(GlobalInput.curFunction, mAlloc),
                    invoke(memoryLeakCombined, mLeak, mAlloc, k, some, o)
                ),
                If(
                    mLeak equals mAlloc,
                    ParametersSubstitutorAnalysisProgramClosure2x13x1x1(m, mLeak, k)
                ).Else { m equals mLeak }
            )
        }
    }
}
