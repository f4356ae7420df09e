package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.GlobalInput
import com.jetbrains.sourceglider.contextSensitive.input.V
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder

// Variables that are never read, written or referenced and are not excluded by any of the special cases.
internal object UnusedAnalysisProgramClosure2x3 : (ExpressionBuilder, V) -> RmlRelationExpression {
    override fun invoke(builder: ExpressionBuilder, v: V): RmlRelationExpression = with(builder) {
        not(invoke(GlobalInput.read, some, v, some)) *
                not(invoke(GlobalInput.write, some, v, some, some)) *
                not(invoke(GlobalInput.getReferenceExpression, some, v)) *
                not(invoke(GlobalInput.globalConstant, v, some)) *
                not(invoke(GlobalInput.outerScopeVarUse, v)) *
                not(invoke(GlobalInput.privateField, v)) *
                not(invoke(GlobalInput.templateValueParameter, v)) *
                not(invoke(GlobalInput.constVariable, v) * invoke(GlobalInput.declRefExpr, v))
    }
}
