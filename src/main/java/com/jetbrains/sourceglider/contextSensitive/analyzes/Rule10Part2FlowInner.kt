/*
 * For given method, statement and context, yields the * combination of cumulativePT at that
 * statement and context for the captured v and c, GlobalInput.exitStmt(method, statement), and
 * functionStatementWithContext(method, o, statement, context).
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.C
import com.jetbrains.sourceglider.contextSensitive.input.GlobalInput
import com.jetbrains.sourceglider.contextSensitive.input.K
import com.jetbrains.sourceglider.contextSensitive.input.M
import com.jetbrains.sourceglider.contextSensitive.input.O
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.contextSensitive.input.V
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder

/**
 * Takes three parameters, so the exist in Rule10Part2Flow is handed a function of an M, an S and a
 * K.
 */
class Rule10Part2FlowInner(
    private val builder: ExpressionBuilder,
    private val v: V,
    private val c: C,
    private val o: O
) : (M, S, K) -> RmlRelationExpression {
    override fun invoke(
        method: M,
        statement: S,
        context: K
    ) = with(builder) {
        // method and statement each appear in several terms, so every term is built from the same
        // method, statement and context.
        cumulativePT(statement, context, v, c) * GlobalInput.exitStmt(method, statement) * functionStatementWithContext(method, o, statement, context)
    }
}
