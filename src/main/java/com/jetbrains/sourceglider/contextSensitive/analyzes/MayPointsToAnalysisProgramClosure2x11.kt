/*
 * Builds the start-statement relation for one function m, object o, statement s and context k.
 * When m is in FunctionWithContexts, the start statement keeps its own context k. For every other
 * function, the start statement is matched with `some` in the context position.
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.GlobalInput
import com.jetbrains.sourceglider.contextSensitive.input.K
import com.jetbrains.sourceglider.contextSensitive.input.M
import com.jetbrains.sourceglider.contextSensitive.input.O
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder

internal class MayPointsToAnalysisProgramClosure2x11(private val analysis: MayPointsToAnalysis) : (ExpressionBuilder, M, O, S, K) -> RmlRelationExpression {
    override fun invoke(assign: ExpressionBuilder, m: M, o: O, s: S,
                        k: K): RmlRelationExpression {
        // Functions in FunctionWithContexts keep their start context, the others take `some`
        return assign.run {
            // The two products cannot overlap, because one needs FunctionWithContexts(m) and the
            // other its negation. For each m, + therefore takes exactly one branch.
            GlobalInput.startStmt(m, o, s, k) * analysis.FunctionWithContexts(m) +
                    GlobalInput.startStmt(m, o, s, some) * !analysis.FunctionWithContexts(m)
        }
    }
}
