/*
 * Captures a builder and fixed s, o, n, k and c at construction, so invoke takes only the
 * insensitive constant. This gives it the shape of a one-argument function over C.
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.C
import com.jetbrains.sourceglider.contextSensitive.input.GlobalInput
import com.jetbrains.sourceglider.contextSensitive.input.K
import com.jetbrains.sourceglider.contextSensitive.input.N
import com.jetbrains.sourceglider.contextSensitive.input.O
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder

class PreludeAnalysisProgramClosure2x15x1(
        val builder: ExpressionBuilder,
        val s: S,
        val o: O,
        val n: N,
        val k: K,
        val c: C
) : (C) -> RmlRelationExpression {
    override operator fun invoke(insensitiveC: C): RmlRelationExpression {
        return builder.run {
            // Joins callConstArgument rows for the captured s, o and n with allocDispatcher rows
            // for k and c. insensitiveC is the shared column, so a row survives only when both
            // relations name the same constant.
            GlobalInput.callConstArgument(s, o, n, insensitiveC) *
                    GlobalInput.allocDispatcher(insensitiveC, k, c)
        }

    }
}
