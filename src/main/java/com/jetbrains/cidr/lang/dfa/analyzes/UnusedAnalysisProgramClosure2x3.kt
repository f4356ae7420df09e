package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput
import com.jetbrains.cidr.lang.dfa.input.GlobalInputGlobal

// Local variables that are never read, written or referenced and are not excluded by any of the special cases.
// (Fields are no variables now, and global variables may be used by other functions: only local variables are looked at.)
internal object UnusedAnalysisProgramClosure2x3 : (ExpressionBuilder, V) -> RmlRelationExpression {
    /**
     * Parameters and template value parameters are never reported, nor are referenced const
     * variables. Every local variable is skipped as soon as any lambda in the function captures by
     * reference by default.
     */
    override fun invoke(builder: ExpressionBuilder, v: V): RmlRelationExpression = with(builder) {
        invoke(GlobalInput.localVar, v, some) *
                not(invoke(GlobalInputGlobal.parameter, some, some, v, some)) *
                not(invoke(GlobalInput.read, some, v, some)) *
                not(invoke(GlobalInput.write, some, v, some, some)) *
                not(invoke(GlobalInput.getVarReferenceExpression, some, v, some)) *
                not(outerScopeVarUse(v)) *
                not(invoke(GlobalInput.templateValueParameter, v)) *
                not(constVariable(v) * invoke(GlobalInput.declRefExpr, v))
    }
}
