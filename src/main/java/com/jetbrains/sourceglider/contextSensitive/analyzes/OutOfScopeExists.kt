package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.contextSensitive.input.V
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder

class OutOfScopeExists(
    private val escapeAnalysis: EscapeAnalysis
) : (ExpressionBuilder, S, V) -> RmlRelationExpression {
    override operator fun invoke(assign: ExpressionBuilder, statement: S, variable: V) =
        // exist(statement1, OutOfScopeJumpExists(statement1, statement, variable))
        assign.exist(
            OutOfScopeJumpExists(assign, escapeAnalysis, variable, statement)
        )
}
