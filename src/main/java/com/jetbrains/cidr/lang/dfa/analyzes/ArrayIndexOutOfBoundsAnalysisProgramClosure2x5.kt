package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

// Array [alloc] has a positive length and index [i] is not below any of its lengths.
internal class ArrayIndexOutOfBoundsAnalysisProgramClosure2x5(private val analysis: ArrayIndexOutOfBoundsAnalysis) : (ExpressionBuilder, C, C) -> RmlRelationExpression {
    override fun invoke(assign: ExpressionBuilder, alloc: C, i: C): RmlRelationExpression {
        return with(assign) {
            // With lengths {4, 8}, index 8 is bad and 5 is not. An array with no positive known
            // length has no bad indices.
            assign.exist { size: C ->
                analysis.ArrayLength(alloc, size) * size.greater(const<C>("0"))
            } * assign.forAll { size: C ->
                analysis.ArrayLength(alloc, size).implies(i.greaterEqu(size))
            }
        }
    }
}
