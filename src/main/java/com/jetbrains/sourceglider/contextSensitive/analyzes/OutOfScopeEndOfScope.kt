package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.GlobalInput
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.contextSensitive.input.V
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder

object OutOfScopeEndOfScope : (ExpressionBuilder, S, V) -> RmlRelationExpression {
    override operator fun invoke(assign: ExpressionBuilder, statement: S, variable: V) =
        // endOfScope(statement, variable)
        assign(GlobalInput.endOfScope, statement, variable)
}
