package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.C
import com.jetbrains.sourceglider.contextSensitive.input.O
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder

// Out-of-bounds access [o] all of whose reported indices are infinite.
internal class ArrayIndexOutOfBoundsAnalysisProgramClosure2x7(private val analysis: ArrayIndexOutOfBoundsAnalysis) : (ExpressionBuilder, O) -> RmlRelationExpression {
    override fun invoke(assign: ExpressionBuilder, o: O): RmlRelationExpression {
        return with(assign) {
            (arrayIndexOutOfBounds(o, assign.some)) * assign.forAll { i: C ->
                arrayIndexOutOfBounds(o, i).implies(analysis.Infinity(i))
            }
        }
    }
}
