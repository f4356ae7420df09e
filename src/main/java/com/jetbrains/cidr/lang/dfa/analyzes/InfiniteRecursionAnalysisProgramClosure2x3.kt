/*
 * Builds the expression for a given o: some M m whose startNode i1 is not a TerminatingStatement,
 * and whose Recursion entry i2 is linked to o by statementRange.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.I
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput

internal class InfiniteRecursionAnalysisProgramClosure2x3(
    private val analysis: InfiniteRecursionAnalysis,
) : (ExpressionBuilder, O) -> RmlRelationExpression {
    override fun invoke(
        builder: ExpressionBuilder,
        o: O,
    ) = builder.run {
        // Quantifying m outside times makes both inner existentials share one m; separate
        // quantifiers would let the two conditions match different m.
        exist { m: M ->
            times(
                exist { i1: I ->
                    times(
                        invoke(GlobalInput.startNode, m, i1),
                        not(invoke(analysis.TerminatingStatement, m, i1))
                    )
                },
                exist { i2: I ->
                    times(
                        invoke(analysis.Recursion, m, i2),
                        invoke(GlobalInput.statementRange, i2, o)
                    )
                },
            )
        }
    }
}
