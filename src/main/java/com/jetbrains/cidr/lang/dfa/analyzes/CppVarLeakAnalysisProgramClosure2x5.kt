/*
 * Selects parameter n of the current function m when the local variable bound to n is uncontrolled
 * in some statement, is of reference type and assigned, or has a reference expression taken with
 * the true flag. It is an object because it uses no analysis instance.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.DFAConstants
import com.intellij.rml.dfa.api.rml.input.B
import com.intellij.rml.dfa.api.rml.input.InputRelationsExtra
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.N
import com.intellij.rml.dfa.api.rml.input.T
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput
import com.jetbrains.cidr.lang.dfa.input.GlobalInputGlobal

/**
 * Parameter [N] of the current function [M] whose local variable is uncontrolled, an assigned reference,
 * or has its reference taken.
 */
internal object CppVarLeakAnalysisProgramClosure2x5 : (ExpressionBuilder, M, N) -> RmlRelationExpression {
    override fun invoke(b: ExpressionBuilder, m: M, n: N): RmlRelationExpression {
        return with(b) {
            // Multiplying by curFunction(m) keeps m to the current function. The exist hides the
            // parameter's variable v and its type t, so only the m and n columns remain.
            GlobalInput.curFunction(m) * exist { v: V, t: T ->
                GlobalInputGlobal.parameter(m, n, v, some) * GlobalInput.localVar(v, t) * (
                    InputRelationsExtra.uncontrolledVarStmt(some, v) + (GlobalInputGlobal.referenceType(t) * assigned(some, v)) +
                        GlobalInput.getVarReferenceExpression(some, v, const<B>(DFAConstants.trueValue))
                    )
            }
        }
    }
}
