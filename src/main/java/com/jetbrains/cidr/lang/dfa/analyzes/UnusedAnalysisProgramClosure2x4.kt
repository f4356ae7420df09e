/*
 * Defines when a local variable v counts as written but never read, as one relation expression
 * built with the given builder; v must also not be a reference-type variable.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.analyses.reached
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput
import com.jetbrains.cidr.lang.dfa.input.GlobalInputGlobal

object UnusedAnalysisProgramClosure2x4 :
    (ExpressionBuilder, V) -> RmlRelationExpression {
    override fun invoke(
        builder: ExpressionBuilder,
        v: V
    ): RmlRelationExpression = with(builder) {
        !referenceTypeVariable(v) * !GlobalInput.read(some, v, some) *
            exist { s: S ->
                reached(s, some) * GlobalInput.write(s, v, some, some) *
                    !GlobalInput.getVarReferenceExpression(some, v, some) *
                    GlobalInput.localVar(v, some) *
                    !GlobalInputGlobal.parameter(some, some, v, some) *
                    !outerScopeVarUse(v) *
                    !GlobalInput.templateValueParameter(v)
            } *
            !(constVariable(v) * GlobalInput.declRefExpr(v))
    }
}
