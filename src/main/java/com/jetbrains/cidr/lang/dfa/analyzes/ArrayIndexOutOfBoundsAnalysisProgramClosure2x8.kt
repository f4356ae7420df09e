package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

internal class ArrayIndexOutOfBoundsAnalysisProgramClosure2x8(private val analysis: ArrayIndexOutOfBoundsAnalysis) : (
    ExpressionBuilder, O, C, M
) -> RmlRelationExpression {
    override fun invoke(assign: ExpressionBuilder, array: O, index: C, mPrev: M): RmlRelationExpression =
        // index is the smallest finite index of array that is out of bounds:
        // every other out-of-bounds index is not smaller or is Infinity
        with(assign) {
            // The minimum is taken per access and caller. Indices {7, 9, +inf} leave 7.
            arrayIndexOutOfBounds(array, index, mPrev) *
                not(analysis.Infinity(index)) *
                forAll { i: C ->
                    arrayIndexOutOfBounds(array, i, mPrev) implies (
                        i.greaterEqu(index) +
                            analysis.Infinity(i)
                        )
                }
        }
}
