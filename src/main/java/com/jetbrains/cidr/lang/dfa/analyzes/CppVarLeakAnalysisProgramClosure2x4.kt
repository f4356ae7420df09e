package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.F
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.N
import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput

/**
 * Statement [S] exposes a reference to field [F] of variable [V]: directly, or by passing it by reference
 * to an uncontrolled or unresolved call.
 */
internal class CppVarLeakAnalysisProgramClosure2x4(private val analysis: CppVarLeakAnalysis) : (ExpressionBuilder, S, V, F) -> RmlRelationExpression {
    override fun invoke(b: ExpressionBuilder, s: S, v: V, f: F): RmlRelationExpression {
        return with(b) {
            // Unlike the variable case, no const-type filter is applied to the field or its owner.
            val varRef = GlobalInput.getFieldReferenceExpression(s, v, f)
            // The argument must be passed by reference. Either the resolved callee's parameter is
            // uncontrolled or the call is unresolved.
            val passByReference = exist { call: O, m: M, n: N ->
                GlobalInput.callFieldArgumentByReference(call, n, v, f, some) * ((callExpression(s, m, call) * analysis.UncontrolledParameter(m, n)) + unresolvedCall(s, call))
            }

            varRef + passByReference
        }
    }
}
