package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.contextSensitive.input.V
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder

class OutOfScopeJumpExists(
    private val assign: ExpressionBuilder,
    private val escapeAnalysis: EscapeAnalysis,
    private val variable: V,
    private val statement2: S
) : (S) -> RmlRelationExpression {
    override operator fun invoke(statement1: S) = with(assign) {
        // OutOfScope(statement1, variable) & jump(statement1, statement2) & !exist(LoopNodeContext)
        assign(escapeAnalysis.OutOfScope, statement1, variable) * assign(
            jump, statement1, statement2
        ) * !assign.exist(
            LoopNodeContext(assign, statement2, statement1)
        )
    }
}
