/*
 * Joins an assignment from a call with the cumulative call points-to relation for one heap object.
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.C
import com.jetbrains.sourceglider.contextSensitive.input.GlobalInput
import com.jetbrains.sourceglider.contextSensitive.input.O
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.contextSensitive.input.V
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder

/**
 * The builder, statement, variable and constant are fixed at construction, so each call supplies
 * only the heap object.
 */
internal class MayPointsToAnalysisTemplateMayPointsToAnalysisClosure1x1x10x1x1(
    private val builder: ExpressionBuilder,
    private val statement: S,
    private val variable: V,
    private val constant: C
) : (O) -> RmlRelationExpression {
    override fun invoke(heapObject: O): RmlRelationExpression =
        with(builder) {
            // The heapObject argument links both relations, the call assignment and the points-to
            // fact for the captured constant.
            GlobalInput.assignmentFromCall(statement, variable, heapObject) *
                cumulativeCallPT(heapObject, constant)
        }
}
