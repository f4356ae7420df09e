package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.B
import com.jetbrains.sourceglider.contextSensitive.input.GlobalInput
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.contextSensitive.input.V
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ConstValue
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder
import kotlin.reflect.full.createInstance

class OwnerInvalidatedMutation(
    private val escapeAnalysis: EscapeAnalysis
) : (ExpressionBuilder, S, V, V) -> RmlRelationExpression {
    override operator fun invoke(assign: ExpressionBuilder, statement: S, variable1: V, variable2: V) = with(assign) {
        // varMutation(statement, variable2, 1) * IncomingEscapeFromOwner(statement, variable1, variable2)
        assign(
            GlobalInput.varMutation, statement, variable2, B::class.createInstance().apply { setArgument(ConstValue("1")) }
        ) * assign(
            escapeAnalysis.IncomingEscapeFromOwner, statement, variable1, variable2
        )
    }
}
