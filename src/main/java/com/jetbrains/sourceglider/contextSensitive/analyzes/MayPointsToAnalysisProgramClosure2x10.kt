/*
 * For a given context c, builds a relation expression that holds when some basic context is a
 * malloc call that allocDispatcher links to c.
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.C
import com.jetbrains.sourceglider.contextSensitive.input.GlobalInput
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder

internal object MayPointsToAnalysisProgramClosure2x10 : (ExpressionBuilder, C) -> RmlRelationExpression {
    override fun invoke(assign: ExpressionBuilder, c: C): RmlRelationExpression {
        return assign.exist { basicC: C ->
            assign.run {
                // Both relations share basicC, and exist binds basicC, so the result depends only
                // on c.
                GlobalInput.mallocCall(basicC) * GlobalInput.allocDispatcher(basicC, some, c)
            }
        }
    }
}
