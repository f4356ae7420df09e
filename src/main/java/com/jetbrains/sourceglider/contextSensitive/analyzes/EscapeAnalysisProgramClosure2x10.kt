package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.O
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder

internal object EscapeAnalysisProgramClosure2x10 : (ExpressionBuilder, O) -> RmlRelationExpression {
    override fun invoke(subtract: ExpressionBuilder, o: O): RmlRelationExpression {
        return with(subtract) { outOfScopePointerUsage(o, some) }
    }
}
