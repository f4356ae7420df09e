/*
 * Builds the relation of statements s that return a constant, with that constant mapped through
 * allocDispatcher under context k to c.
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.C
import com.jetbrains.sourceglider.contextSensitive.input.GlobalInput
import com.jetbrains.sourceglider.contextSensitive.input.K
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder

object PreludeAnalysisProgramClosure2x14 : (ExpressionBuilder, S, K, C) -> RmlRelationExpression {
    override fun invoke(builder: ExpressionBuilder, s: S, k: K, c: C): RmlRelationExpression {
        return builder.run {
            // The returned constant fills allocDispatcher's first column and is then hidden. A
            // statement returning c0, with allocDispatcher row (c0, k2, c5), yields (s, k2, c5).
            exist { insensitiveC: C ->
                GlobalInput.returnConstStmt(s, insensitiveC) *
                        GlobalInput.allocDispatcher(insensitiveC, k, c)
            }
        }
    }
}
