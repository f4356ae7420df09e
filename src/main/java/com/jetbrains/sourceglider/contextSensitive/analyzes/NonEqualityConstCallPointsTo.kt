/*
 * Covers the non-equality-to-constant-call case for a fixed heap object and boolean value, with a
 * constant c and a second heap object open.
 * MayPointsToAnalysisTemplateMayPointsToAnalysisClosure1x1x16x2x3 passes it to exist alongside the
 * equality cases.
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.B
import com.jetbrains.sourceglider.contextSensitive.input.C
import com.jetbrains.sourceglider.contextSensitive.input.GlobalInput
import com.jetbrains.sourceglider.contextSensitive.input.O
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder
import kotlin.jvm.functions.Function2

internal class NonEqualityConstCallPointsTo(
    private val builder:ExpressionBuilder,
    private val heapObject: O,
    private val booleanValue:B): Function2<C, O,RmlRelationExpression>{
    override fun invoke(c: C, heapObject2: O): RmlRelationExpression {
        return with(builder) {
            // Here heapObject2 must reach some constant other than c, the mirror of
            // EqualityConstCallPointsTo, where it must reach c itself.
            GlobalInput.nonEqualityToConstCallCondition(heapObject, booleanValue, c, heapObject2) *
                exist(ConstantDistinctCallPointsTo(builder, heapObject2, c))
        }
    }
}
