/*
 * Covers comparisons between a variable and a constant for a fixed heap object, boolean value,
 * statement and context, with v, c and p left open. A triple counts only when the
 * comparisonWithConstCondition input holds and c is an integer constant. Some second constant must
 * also come out of ComparisonOutgoingPointsTo.
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.B
import com.jetbrains.sourceglider.contextSensitive.input.C
import com.jetbrains.sourceglider.contextSensitive.input.GlobalInput
import com.jetbrains.sourceglider.contextSensitive.input.K
import com.jetbrains.sourceglider.contextSensitive.input.O
import com.jetbrains.sourceglider.contextSensitive.input.P
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.contextSensitive.input.V
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder
import kotlin.jvm.functions.Function3

internal class MayPointsToAnalysisTemplateMayPointsToAnalysisClosure1x1x16x2x4x1(
    private val builder:ExpressionBuilder,
    private val heapObject: O,
    private val booleanValue:B,
    private val statement: S,
    private val context:K): Function3<V,C,P, RmlRelationExpression> {
    override fun invoke(v: V, c: C, p: P): RmlRelationExpression {
        return with(builder) {
            // The three factors are multiplied together, so a triple survives only if all three
            // hold. The current v, c and p are handed down as the fixed variable, constant and
            // comparison of ComparisonOutgoingPointsTo.
            GlobalInput.comparisonWithConstCondition(heapObject, booleanValue, v, c, p) *
                GlobalInput.integerConstant(c) *
                exist(ComparisonOutgoingPointsTo(builder, statement, context, v, c, p))
        }
    }
}
