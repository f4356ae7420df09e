/*
 * Joins four `exist` terms with `+`: one each for the start statement, parameter, field and
 * allocation rules. Each rule is built from the same builder and M.
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.M
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder

internal object MayPointsToAnalysisProgramClosure2x9 : (ExpressionBuilder, M) -> RmlRelationExpression {
    override operator fun invoke(assign: ExpressionBuilder, m: M): RmlRelationExpression = with(assign) {
        // Each rule object is itself a function of its open variables, so exist receives a rule
        // instance rather than a finished expression.
        exist(MayPointsToStartStmtRule(assign, m)) +
            exist(MayPointsToParameterRule(assign, m)) +
            exist(MayPointsToFieldRule(assign, m)) +
            exist(MayPointsToAllocRule(assign, m))
    }
}
