/*
 * Builds the relation that holds for access o when arrayIndexOutOfBounds holds for o with some
 * index, and every index it holds for also satisfies analysis.Infinity.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

// Out-of-bounds access [o] all of whose reported indices are infinite.
internal class ArrayIndexOutOfBoundsAnalysisProgramClosure2x7(private val analysis: ArrayIndexOutOfBoundsAnalysis) : (ExpressionBuilder, O) -> RmlRelationExpression {
    /**
     * The first factor stops an o with no out-of-bounds index from passing the forAll vacuously.
     */
    override fun invoke(assign: ExpressionBuilder, o: O): RmlRelationExpression {
        return with(assign) {
            (arrayIndexOutOfBounds(o, assign.some, assign.some)) * assign.forAll { i: C ->
                arrayIndexOutOfBounds(o, i, some).implies(analysis.Infinity(i))
            }
        }
    }
}
