package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.contextSensitive.input.V
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder

class OwnerInvalidatedJumpExists(
    private val assign: ExpressionBuilder,
    private val escapeAnalysis: EscapeAnalysis,
    private val variable1: V,
    private val variable2: V,
    private val statement2: S
) : (S) -> RmlRelationExpression {
    override operator fun invoke(statement1: S) = with(assign) {
        // OwnerInvalidated(statement1, variable1, variable2) & jump(statement1, statement2) &
        // !assigned(statement2, variable1)
        assign(
            escapeAnalysis.OwnerInvalidated, statement1, variable1, variable2
        ) * assign(
            jump, statement1, statement2
        ) * !assign(
            assigned, statement2, variable1
        )
    }
}
