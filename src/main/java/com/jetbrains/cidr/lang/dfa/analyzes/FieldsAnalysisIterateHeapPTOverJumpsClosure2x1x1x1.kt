/*
 * Computes which heap points-to facts reach statement s from the statements that jump to it, for a
 * K value k and a (c1, f, c2) triple. The result is a union of two cases, one for each way s can
 * be reached. The class keeps a FieldsAnalysis so it can use that analysis's
 * OutgoingHeapPTCumulative relation, while outgoingHeapPT, jump, reached and cumulativeReached are
 * resolved through the builder or by import.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.analyses.cumulativeReached
import com.intellij.rml.dfa.api.rml.analyses.reached
import com.intellij.rml.dfa.api.rml.analyses.statementWithCondition
import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.F
import com.intellij.rml.dfa.api.rml.input.K
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

internal class FieldsAnalysisIterateHeapPTOverJumpsClosure2x1x1x1(private val analysis: FieldsAnalysis) : (ExpressionBuilder, S, K, C, F, C) -> RmlRelationExpression {
    override fun invoke(
        e: ExpressionBuilder,
        s: S,
        k: K,
        c1: C,
        f: F,
        c2: C
    ): RmlRelationExpression {
        return e.run {
            e.run {
                e.run {
                    // First case: when s is cumulatively reached under k, a fact holds if some
                    // predecessor prev has it in outgoingHeapPT and prev jumps to s.
                    cumulativeReached(s, k) * e.run {
                        e.run { exist { prev: S -> outgoingHeapPT(prev, k, c1, f, c2) * jump(prev, s) } }
                    }
                } + e.run {
                    // Second case: when s is only reached, the fact must come from the analysis's
                    // cumulative outgoing set of a predecessor that has a condition, found through
                    // statementWithCondition with some.
                    reached(s, k) * e.run {
                        e.run {
                            exist { prev: S ->
                                statementWithCondition(prev, some) * analysis.OutgoingHeapPTCumulative(prev, k, c1, f, c2) * jump(prev, s)
                            }
                        }
                    }
                }
            }
        }
    }

}
