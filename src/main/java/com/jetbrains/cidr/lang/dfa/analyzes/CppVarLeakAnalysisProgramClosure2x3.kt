/*
 * Builds the relation that holds for statement s and variable v when v is not of const type and s
 * exposes a reference to v. The three ways of exposing it are joined with + and then combined with
 * the non-const condition using *.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.DFAConstants
import com.intellij.rml.dfa.api.rml.input.B
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.N
import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.api.rml.input.T
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput
import com.jetbrains.cidr.lang.dfa.input.GlobalInputGlobal

/**
 * Statement [S] exposes a reference to the non-const variable [V]: directly, by passing it by reference
 * to an uncontrolled or unresolved call, or by a by-reference default capture in a lambda.
 */
internal class CppVarLeakAnalysisProgramClosure2x3(private val analysis: CppVarLeakAnalysis) : (ExpressionBuilder, S, V) -> RmlRelationExpression {
    override fun invoke(b: ExpressionBuilder, s: S, v: V): RmlRelationExpression {
        return with(b) {
            // This excludes v if v has a global or local type t that is const. A v with no such
            // type tuple gives an empty exist, so it still counts as non-const.
            val hasNonConstReference = b.not(
                b.exist { t: T ->
                    (GlobalInputGlobal.globalVar(v, t) + GlobalInput.localVar(v, t)) * GlobalInputGlobal.constType(t)
                }
            )
            val varRef = GlobalInput.getVarReferenceExpression(s, v, const<B>(DFAConstants.trueValue))
            // The call in s passes v by reference as argument n. It counts if parameter n of the
            // called function m is uncontrolled, or if the call in s is unresolved.
            val passByReference = exist { call: O, m: M, n: N ->
                GlobalInput.callVarArgumentByReference(call, n, v) * ((callExpression(s, m, call) * analysis.UncontrolledParameter(m, n)) + unresolvedCall(s, call))
            }
            // Another statement declares v and reaches s through JumpTC, s captures by reference
            // by default, and v is read somewhere.
            val unintentionalCapture = exist { anotherS: S ->
                GlobalInput.declarator(anotherS, v) * analysis.JumpTC(anotherS, s) * GlobalInput.lambdaDefaultCaptureByRef(s) * GlobalInput.read(some, v, some)
            }

            // The non-const filter applies to all three alternatives.
            hasNonConstReference * (varRef + passByReference + unintentionalCapture)
        }
    }
}
