package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.K
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

// Array access [o] on a reached array whose index [i] is negative or known to be bad for that array.
// (Reachability, the array variable and its value are checked by DereferenceAnalysis in arrayIndexExpr.)
internal class ArrayIndexOutOfBoundsAnalysisProgramClosure2x6(private val analysis: ArrayIndexOutOfBoundsAnalysis) : (ExpressionBuilder, O, C, M) -> RmlRelationExpression {
    override fun invoke(assign: ExpressionBuilder, o: O, i: C, mPrev: M): RmlRelationExpression {
        return with(assign) {
            // Either a refined value is negative or bad, or every value of the unrefined index is.
            // In the second case all its values are reported, infinite ones included. Example:
            // length 4 and values {5, +inf} report both.
            assign.exist { k: K, alloc: C ->
                ((analysis.ArrayIndexRefinedExpr(k, alloc, i, o, mPrev) * ((analysis.ArrayBadIndices(alloc, i)) + i.less(const<C>("0")))) + (analysis.ArrayIndexExpr(k, alloc, i, o, mPrev) * (assign.forAll { i2: C ->
                    analysis.ArrayIndexExpr(k, alloc, i2, o, mPrev).implies(i2.less(const<C>("0")) + analysis.ArrayBadIndices(alloc, i2))
                })))
            }
        }
    }
}
