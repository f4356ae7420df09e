/*
 * Builds a relation that follows closure 2x2 but uses functionInputPT and forwards a
 * caller-supplied b to substitutePlaceholders2. curFunction on mCur sits outside the exist, while
 * the other constraints share the kCur and c1 bound inside it. A final negated exist drops results
 * where c2 is the constant "0" and some v is both a dependentVar of mNext under n and a thisVar.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.B
import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.K
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.N
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput
import com.jetbrains.cidr.lang.dfa.input.GlobalInputGlobal

// Substitutes a function input into the callee's context, skipping the implicit "this" at offset zero.
internal object ParametersSubstitutorAnalysisProgramClosure2x3 :
    (ExpressionBuilder, M, M, K, N, C, B) -> RmlRelationExpression {
    /**
     * b replaces the const(true) that closure 2x2 passes to substitutePlaceholders2, so callers
     * choose that flag here.
     */
    override fun invoke(builder: ExpressionBuilder, mCur: M, mNext: M, k: K, n: N, c2: C, b: B): RmlRelationExpression =
        with(builder) {
            // The not(exist ...) part can exclude a result only when c2 equals const("0"). For any
            // other c2 the inner product fails and the negation removes nothing. When c2 is "0", a
            // result is excluded if one v satisfies both dependentVar(mNext, v, n) and thisVar(v).
            times(
                invoke(GlobalInput.curFunction, mCur),
                exist { kCur: K, c1: C ->
                    times(
                        times(
                            times(
                                invoke(applicableContext, mNext, k),
                                invoke(functionInputPT, mCur, kCur, mNext, k, n, c1)
                            ),
                            invoke(substitutePlaceholders2, kCur, c1, c2, some, b)
                        ),
                        not(exist { v: V ->
                            times(
                                times(
                                    invoke(dependentVar, mNext, v, n),
                                    invoke(GlobalInputGlobal.thisVar, v)
                                ),
                                c2 equals const<C>("0")
                            )
                        })
                    )
                }
            )
        }
}
