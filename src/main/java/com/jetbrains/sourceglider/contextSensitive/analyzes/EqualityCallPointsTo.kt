/*
 * Covers the equality-to-call case for a fixed heap object, boolean value, statement and context,
 * with the variable v and the second heap object left open.
 * MayPointsToAnalysisTemplateMayPointsToAnalysisClosure1x1x16x2x3 creates it and passes it to
 * exist. Each (v, heapObject2) pair is then checked against a nested closure.
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.B
import com.jetbrains.sourceglider.contextSensitive.input.GlobalInput
import com.jetbrains.sourceglider.contextSensitive.input.K
import com.jetbrains.sourceglider.contextSensitive.input.O
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.contextSensitive.input.V
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder
import kotlin.jvm.functions.Function2

internal class EqualityCallPointsTo(
    private val builder:ExpressionBuilder,
    private val heapObject: O,
    private val booleanValue:B,
    private val statement: S,
    private val context:K): Function2<V,O,RmlRelationExpression>{
    override fun invoke(v: V,heapObject2: O): RmlRelationExpression = with(builder) {
        // The equalityToCallCondition input fact comes first, and the product then requires at
        // least one witness from the nested closure. That closure is built from the same statement
        // and context plus the current v and heapObject2.
        GlobalInput.equalityToCallCondition(heapObject, booleanValue, v, heapObject2) *
            exist(MayPointsToAnalysisTemplateMayPointsToAnalysisClosure1x1x16x2x3x1x1(builder, statement, context, v, heapObject2))
    }
}
