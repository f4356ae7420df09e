/*
 * Builds a relation that holds when conditionVar2 for o yields some v1, v2, b2 and p that are not
 * both must-aliased at s and compared by "==", and when some ordered dependent conditions n1 and
 * n2 are placeholder values of objects that v2 and v1 point to under s and k. The last conjunct
 * relates b to b2 through a branch chosen by binaryExpansion of k and n.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.analyses.conditionVar2
import com.intellij.rml.dfa.api.rml.analyses.outgoingMustAliased
import com.intellij.rml.dfa.api.rml.analyses.outgoingPT
import com.intellij.rml.dfa.api.rml.input.B
import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.K
import com.intellij.rml.dfa.api.rml.input.N
import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.api.rml.input.P
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.ast.AttributeBinOp
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlVariableComparisonExpr
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ConstValue
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInputGlobal
import kotlin.reflect.full.createInstance

/**
 * A stateless singleton typed as a function, so callers apply it directly with the builder as the
 * first argument.
 */
object ConditionsAnalysisEvaluateConditionHoldsClosure2x3: (ExpressionBuilder, S, K, O, B) -> RmlRelationExpression {
    /**
     * s and k drive both the alias and the points-to lookups, o selects the condition, and b is
     * used only in the final comparison with b2.
     */
    override fun invoke(
        unite: ExpressionBuilder,
        s: S,
        k: K,
        o: O,
        b: B
    ): RmlRelationExpression {
        // The negated product excludes a pair only when both parts hold, for example must-aliased
        // v1 and v2 with p equal to "==". Must-aliased values with any other operator still pass,
        // and so does an "==" pair that is not must-aliased.
        return unite.exist { v1: V, v2: V, b2: B, p: P ->
            unite.times(
                unite.times(
                    unite.invoke(conditionVar2, o, b2, v1, v2, p),
                    unite.not(
                        unite.times(
                            unite.invoke(outgoingMustAliased, s, v1, v2),
                            // p compared against the constant "=="
                            RmlVariableComparisonExpr(
                                p.argument,
                                P::class.createInstance().also { it.argument = ConstValue("==") }.argument,
                                AttributeBinOp.EQ
                            )
                        )
                    )
                ),
                unite.exist { n: N, n1: N, n2: N ->
                    unite.times(
                        unite.times(
                            unite.times(
                                unite.invoke(orderedDependentConditions2, n1, n2, p, n),
                                unite.exist { c: C ->
                                    unite.times(
                                        unite.invoke(outgoingPT, s, k, v2, c),
                                        unite.invoke(GlobalInputGlobal.placeholderValue, n2, c)
                                    )
                                }
                            ),
                            unite.exist { c: C ->
                                unite.times(
                                    unite.invoke(outgoingPT, s, k, v1, c),
                                    unite.invoke(GlobalInputGlobal.placeholderValue, n1, c)
                                )
                            }
                        ),
                        unite.Else(
                            unite.If(unite.binaryExpansion(k, n)) {
                                // When binaryExpansion(k, n) holds, b must equal the quantified
                                // b2.
                                RmlVariableComparisonExpr(b.argument, b2.argument, AttributeBinOp.EQ)
                            }
                        ) {
                            // In the other branch the same comparison is negated, so b must differ
                            // from b2.
                            not(RmlVariableComparisonExpr(b.argument, b2.argument, AttributeBinOp.EQ))
                        }
                    )
                }
            )
        }
    }
}
