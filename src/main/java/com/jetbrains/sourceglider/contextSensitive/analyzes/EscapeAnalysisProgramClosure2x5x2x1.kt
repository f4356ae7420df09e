package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.contextSensitive.input.V
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder

class EscapeAnalysisProgramClosure2x5x2x1(
    private val escapeAnalysis: EscapeAnalysis
) : (ExpressionBuilder, S, V, V) -> RmlRelationExpression {
    override operator fun invoke(assign: ExpressionBuilder, statement2: S, variable1: V, variable2: V) =
        // exist(statement1, OwnerInvalidatedJumpExists(statement1, statement2, variable1, variable2))
        assign.exist(
            OwnerInvalidatedJumpExists(assign, escapeAnalysis, variable1, variable2, statement2)
        )
}
