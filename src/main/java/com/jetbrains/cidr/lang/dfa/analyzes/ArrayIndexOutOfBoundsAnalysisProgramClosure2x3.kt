/*
 * Narrows the index values recorded for one array access to those worth reporting: a value c from
 * the analysis's ArrayIndexExpr relation is kept only when the same k, alloc, o and mPrev do not
 * also carry an infinite index on the same side of zero.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.K
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

/**
 * Holds the analysis only to reach its ArrayIndexExpr relation.
 */
internal class ArrayIndexOutOfBoundsAnalysisProgramClosure2x3(private val analysis: ArrayIndexOutOfBoundsAnalysis) : (ExpressionBuilder, K, C, C, O, M) -> RmlRelationExpression {
    override operator fun invoke(assign: ExpressionBuilder, k: K, alloc: C, c: C, o: O, mPrev: M): RmlRelationExpression =
        with(assign) {
            // For an access whose index values are {-1, 4, +inf}, 4 is dropped because +inf is
            // present, while -1 is kept because -inf is absent.
            analysis.ArrayIndexExpr(k, alloc, c, o, mPrev) *
                // Non-negative index that may not reach +inf, or negative index that may not reach -inf
                ((c.greaterEqu(const<C>("0")) * !analysis.ArrayIndexExpr(k, alloc, const<C>("+inf"), o, mPrev))
                    + c.less(const<C>("0")) * !analysis.ArrayIndexExpr(k, alloc, const<C>("-inf"), o, mPrev))
        }
}
