/*
 * Captures the builder and m at construction and takes only s on each call, unlike the sibling
 * closures, which receive everything per call.
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.GlobalInput
import com.jetbrains.sourceglider.contextSensitive.input.M
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder

// s belongs to m and is any kind of return statement.
class MayPointsToAnalysisProgramClosure2x8x1(
    private val assign: ExpressionBuilder,
    private val m: M
) : (S) -> RmlRelationExpression {
    override fun invoke(s: S): RmlRelationExpression {
        return with(assign) {
            // functionStatement(m, some, s) is joined with `*` to a sum of five return relations.
            // returnExpressionStmt takes only s, while the other four leave their remaining
            // positions as some.
            functionStatement(m, some, s) *
                    (GlobalInput.returnVarStmt(s, some, some) +
                            GlobalInput.returnConstStmt(s, some) +
                            GlobalInput.returnCallStmt(s, some) +
                            GlobalInput.returnConditionStmt(s, some) +
                            GlobalInput.returnExpressionStmt(s))
        }
    }
}
