/*
 * Builds the relation for nextStmt in ctx as the plus of two alternatives over a preceding
 * statement prevStmt and a heapObject. One goes through a conditional jump whose condition holds
 * cumulatively, the other through a call expression leading into startStmt2.
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.B
import com.jetbrains.sourceglider.contextSensitive.input.GlobalInput
import com.jetbrains.sourceglider.contextSensitive.input.K
import com.jetbrains.sourceglider.contextSensitive.input.O
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder

import kotlin.jvm.functions.Function3

/**
 * Takes only the builder, nextStmt and ctx; prevStmt, heapObject and boolValue are bound inside by
 * exist.
 */
internal object MayPointsToAnalysisTemplateMayPointsToAnalysisClosure1x1x16x2x7 : Function3<ExpressionBuilder, S, K, RmlRelationExpression> {
    override operator fun invoke(builder: ExpressionBuilder, nextStmt: S, ctx: K): RmlRelationExpression = with(builder) {
        // In the first branch prevStmt must satisfy cumulativeReached and conditionHoldsCumulative
        // in ctx. In the second, reached and callExpression use some instead of ctx, and ctx
        // appears only in startStmt2.
        plus(
            exist<S, O, B> { prevStmt, heapObject, boolValue ->
                times(
                    times(
                        invoke(cumulativeReached, prevStmt, ctx),
                        invoke(conditionHoldsCumulative, prevStmt, ctx, heapObject, boolValue)
                    ),
                    invoke(GlobalInput.conditionalJump, prevStmt, nextStmt, heapObject, boolValue)
                )
            },
            exist<S, O> { prevStmt, heapObject ->
                times(
                    invoke(reached, prevStmt, some),
                    times(
                        invoke(GlobalInput.callExpression, prevStmt, some, heapObject),
                        invoke(startStmt2, some, heapObject, nextStmt, ctx)
                    )
                )
            }
        )
    }
}
