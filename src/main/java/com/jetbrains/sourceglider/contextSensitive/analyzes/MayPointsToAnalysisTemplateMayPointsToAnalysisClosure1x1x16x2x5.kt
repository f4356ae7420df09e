/*
 * Builds the relation for stmt, ctx, heapObject and boolValue by joining, with times, the
 * conditionStatement entry for stmt and heapObject with a plus of four condition-holds relations.
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.B
import com.jetbrains.sourceglider.contextSensitive.input.GlobalInput
import com.jetbrains.sourceglider.contextSensitive.input.K
import com.jetbrains.sourceglider.contextSensitive.input.O
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder

import kotlin.jvm.functions.Function5

/**
 * True if condition is under branching statement and the branch holds
 */
internal object MayPointsToAnalysisTemplateMayPointsToAnalysisClosure1x1x16x2x5 : Function5<ExpressionBuilder, S, K, O, B, RmlRelationExpression> {
    /**
     * The same four arguments, in the same order, go to each of constConditionHolds,
     * varConditionHolds, callConditionHolds and comparisonConditionHolds.
     */
    override fun invoke(builder: ExpressionBuilder, stmt: S, ctx: K,
        heapObject: O, boolValue: B): RmlRelationExpression =
        with(builder) {
            // conditionStatement takes only stmt and heapObject, so ctx and boolValue affect only
            // the four inner relations.
            times(invoke(GlobalInput.conditionStatement, stmt, heapObject),
                plus(plus(plus(
                    invoke(constConditionHolds, stmt, ctx, heapObject, boolValue),
                    invoke(varConditionHolds, stmt, ctx, heapObject, boolValue)),
                    invoke(callConditionHolds, stmt, ctx, heapObject, boolValue)),
                    invoke(comparisonConditionHolds, stmt, ctx, heapObject, boolValue)))
        }
}
