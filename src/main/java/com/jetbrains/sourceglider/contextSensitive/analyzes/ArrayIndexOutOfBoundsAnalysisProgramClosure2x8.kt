package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.C
import com.jetbrains.sourceglider.contextSensitive.input.O
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder

internal class ArrayIndexOutOfBoundsAnalysisProgramClosure2x8(private val analysis: ArrayIndexOutOfBoundsAnalysis) : (
    ExpressionBuilder, O, C
) -> RmlRelationExpression {
    override fun invoke(assign: ExpressionBuilder, array: O, index: C): RmlRelationExpression =
        // index is the smallest finite index of array that is out of bounds:
        // every other out-of-bounds index is not smaller or is Infinity
        with(assign) {
            ArrayIndexOutOfBounds(array, index) *
                not(analysis.Infinity(index)) *
                forAll { i: C ->
                    ArrayIndexOutOfBounds(array, i) implies (
                        i.greaterEqu(index) +
                            analysis.Infinity(i)
                        )
                }
        }
}
