/*
 * For one M, joins two negated terms with `*`: GlobalInput.voidFunction(m) and an exist over
 * MayPointsToAnalysisProgramClosure2x8x1.
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.GlobalInput
import com.jetbrains.sourceglider.contextSensitive.input.M
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder

internal object MayPointsToAnalysisProgramClosure2x8 : (ExpressionBuilder, M) -> RmlRelationExpression {
    override operator fun invoke(assign: ExpressionBuilder, m: M): RmlRelationExpression = with(assign) {
        // The same ExpressionBuilder serves as the `with` receiver and is passed to
        // MayPointsToAnalysisProgramClosure2x8x1 together with m.
        !GlobalInput.voidFunction(m) * !exist(MayPointsToAnalysisProgramClosure2x8x1(assign, m))
    }
}
