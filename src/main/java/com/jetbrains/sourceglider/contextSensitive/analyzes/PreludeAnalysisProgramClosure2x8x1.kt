/*
 * Builds, for a variable v fixed at construction, a per-statement expression that applies where g
 * is in GlobalStmtWithJumps and hasReferences holds for (g, v).
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.contextSensitive.input.V
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder

/**
 * The stored builder is captured at construction and later supplies the receiver for the relation
 * calls in invoke.
 */
internal class PreludeAnalysisProgramClosure2x8x1(
    private val builder: ExpressionBuilder,
    private val analysis: PreludeAnalysis,
    private val v: V,
) : (S) -> RmlRelationExpression {
    override fun invoke(g: S): RmlRelationExpression = with(builder) {
        analysis.GlobalStmtWithJumps(g) * hasReferences(g, v)
    }
}
