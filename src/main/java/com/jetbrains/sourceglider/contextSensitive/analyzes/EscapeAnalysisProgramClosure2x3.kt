package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.B
import com.jetbrains.sourceglider.contextSensitive.input.GlobalInput
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.contextSensitive.input.V
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ConstValue
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder
import kotlin.reflect.full.createInstance

class EscapeAnalysisProgramClosure2x3(
    private val escapeAnalysis: EscapeAnalysis
) : (ExpressionBuilder, S, V, V) -> RmlRelationExpression {
    override operator fun invoke(assign: ExpressionBuilder, statement: S, variable1: V, variable2: V) = with(assign) {
        // IncomingEscape(statement, variable1, variable2, 0) & !complexTypeVariable(variable1)
        assign(
            escapeAnalysis.IncomingEscape, statement, variable1, variable2, B::class.createInstance().apply { setArgument(ConstValue("0")) }
        ) * !assign(
            GlobalInput.complexTypeVariable, variable1
        )
    }
}
