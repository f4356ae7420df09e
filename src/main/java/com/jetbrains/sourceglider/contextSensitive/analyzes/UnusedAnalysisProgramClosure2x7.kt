package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.GlobalInput
import com.jetbrains.sourceglider.contextSensitive.input.O
import com.jetbrains.sourceglider.contextSensitive.input.V
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder

object UnusedAnalysisProgramClosure2x7 :
    (ExpressionBuilder, V) -> RmlRelationExpression {
    override fun invoke(
        builder: ExpressionBuilder,
        v: V
    ): RmlRelationExpression {
        return with(builder) {
            VariableNotRead(v) * !exist { o: O -> GlobalInput.BindingDecl(v, o) }
        }
    }
}
