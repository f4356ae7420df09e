/*
 * Combines the four call-comparison cases into one relation for a given statement, context, heap
 * object and boolean value. Each case object is built from these arguments and wrapped in exist,
 * and the four results are then unioned. As an object, it holds no state of its own; everything
 * needed is passed to invoke.
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.B
import com.jetbrains.sourceglider.contextSensitive.input.K
import com.jetbrains.sourceglider.contextSensitive.input.O
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder
import kotlin.jvm.functions.Function5

internal object MayPointsToAnalysisTemplateMayPointsToAnalysisClosure1x1x16x2x3 : Function5<ExpressionBuilder,S, K,O, B ,RmlRelationExpression> {

    override fun invoke(
        builder: ExpressionBuilder,
        statement: S,
        context: K,
        heapObject: O,
        booleanValue: B
    ) : RmlRelationExpression {
        // Union of the equality / non-equality call cases and the equality / non-equality constant call cases
        return with(builder) {
            // The call cases receive the statement and context because they nest further points-to
            // closures. The constant cases need only the heap object and the boolean value.
            // Removing any of the four terms would drop that comparison shape from the union.
            exist(EqualityCallPointsTo(builder, heapObject, booleanValue, statement, context)) +
                exist(NonEqualityCallPointsTo(builder, heapObject, booleanValue, statement, context)) +
                exist(EqualityConstCallPointsTo(builder, heapObject, booleanValue)) +
                exist(NonEqualityConstCallPointsTo(builder, heapObject, booleanValue))
        }
    }

}
