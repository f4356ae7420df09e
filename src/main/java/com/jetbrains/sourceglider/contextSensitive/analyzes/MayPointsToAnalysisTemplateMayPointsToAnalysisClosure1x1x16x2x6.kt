/*
 * Forwards every argument unchanged to conditionHolds, so the result is whatever that relation
 * yields.
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.B
import com.jetbrains.sourceglider.contextSensitive.input.K
import com.jetbrains.sourceglider.contextSensitive.input.O
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder

import kotlin.jvm.functions.Function5

/**
 * Kept as a Function5 object so it can be passed where the other closures are expected.
 */
internal object MayPointsToAnalysisTemplateMayPointsToAnalysisClosure1x1x16x2x6 : Function5<ExpressionBuilder, S, K, O,
        B, RmlRelationExpression> {
    /**
     * Argument order stmt, ctx, heapObject, boolValue must match the order conditionHolds takes.
     */
    override fun invoke(builder: ExpressionBuilder, stmt: S, ctx: K,
        heapObject: O, boolValue: B): RmlRelationExpression = builder.invoke(conditionHolds, stmt, ctx, heapObject, boolValue)
}
