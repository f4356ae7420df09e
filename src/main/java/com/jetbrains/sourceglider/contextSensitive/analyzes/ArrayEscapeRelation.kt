package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.GlobalInput
import com.jetbrains.sourceglider.contextSensitive.input.O
import com.jetbrains.sourceglider.contextSensitive.input.V
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder

class ArrayEscapeRelation(
    private val builder: ExpressionBuilder,
    private val o: O
) : (V) -> RmlRelationExpression {
    override fun invoke(v: V) =
        builder.run { GlobalInput.returnVarStmt(some, v, o) * GlobalInput.arrayTypeVariable(v) }
}
