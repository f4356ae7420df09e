package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.GlobalInput
import com.jetbrains.sourceglider.contextSensitive.input.O
import com.jetbrains.sourceglider.contextSensitive.input.V
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder

object UnusedAnalysisProgramClosure2x5 :
    (ExpressionBuilder, O) -> RmlRelationExpression {
    override fun invoke(
        builder: ExpressionBuilder,
        o: O
    ): RmlRelationExpression = with(builder) {
        forAll { v: V ->
            GlobalInput.BindingDecl(v, o) implies (UnusedVariable(v) + VariableNotRead(v))
        }
    }
}
