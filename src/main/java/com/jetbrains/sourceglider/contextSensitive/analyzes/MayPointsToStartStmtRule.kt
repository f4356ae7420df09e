/*
 * For a fixed M, builds a rule over an O. It joins GlobalInput.startStmt(m, o, some, some) with
 * `*` to GlobalInput.externalCall(o).
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.GlobalInput
import com.jetbrains.sourceglider.contextSensitive.input.M
import com.jetbrains.sourceglider.contextSensitive.input.O
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder

internal class MayPointsToStartStmtRule(private val assign: ExpressionBuilder, private val m: M) : (O) -> RmlRelationExpression {
    override operator fun invoke(o: O): RmlRelationExpression = with(assign) {
        // o fills the second column of startStmt and is the sole argument of externalCall.
        // MayPointsToAnalysisProgramClosure2x9 passes this rule to exist with o as its only
        // parameter.
        GlobalInput.startStmt(m, o, some, some) *
            GlobalInput.externalCall(o)
    }
}
