package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.GlobalInput
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.contextSensitive.input.V
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder

object UnusedAnalysisProgramClosure2x4 :
    (ExpressionBuilder, V) -> RmlRelationExpression {
    override fun invoke(
        builder: ExpressionBuilder,
        v: V
    ): RmlRelationExpression = with(builder) {
        !GlobalInput.ReferenceTypeVariable(v) * !GlobalInput.Read(some, v, some) *
            exist { s: S ->
                Reached(s, some) * GlobalInput.Write(s, v, some, some) *
                    !GlobalInput.GetReferenceExpression(some, v) *
                    !GlobalInput.GlobalConstant(v, some) *
                    !GlobalInput.OuterScopeVarUse(v) *
                    !GlobalInput.PrivateField(v) *
                    !GlobalInput.TemplateValueParameter(v)
            } *
            !(GlobalInput.ConstVariable(v) * GlobalInput.DeclRefExpr(v))
    }
}
