/*
 * Builds the relation expression for aliases created by a variable-to-variable assignment at
 * statement s.
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.GlobalInput
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.contextSensitive.input.V
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder

internal class AliasAnalysisProgramClosure2x1x2x1(
    private val analysis: AliasAnalysis
) : (ExpressionBuilder, S, V, V) -> RmlRelationExpression {
    // v1 and v2 are aliased when one was assigned from a variable already aliased with the other
    override fun invoke(assign: ExpressionBuilder, s: S, v1: V, v2: V): RmlRelationExpression = with(assign) {
        // For example, with assignmentFromVar(s, a, b), the seeded IncomingMustAliased(s, b, b)
        // makes the first disjunct give (s, a, b). The mirrored second disjunct also gives (s, b,
        // a), so the result is symmetric in v1 and v2.
        exist { v: V ->
            (GlobalInput.assignmentFromVar(s, v1, v) * analysis.IncomingMustAliased(s, v, v2)) +
                    (GlobalInput.assignmentFromVar(s, v2, v) * analysis.IncomingMustAliased(s, v, v1))
        }
    }
}
