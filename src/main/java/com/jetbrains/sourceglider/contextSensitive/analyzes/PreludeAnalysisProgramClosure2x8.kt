/*
 * A Function3 closure that, given an ExpressionBuilder plus S and V arguments, builds one relation
 * expression: ConstTrue over s combined by * with an exist over a nested closure.
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.contextSensitive.input.V
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ConstTrue
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder

/**
 * Keeps the analysis only to hand it to the nested closure.
 */
internal class PreludeAnalysisProgramClosure2x8(
    val analysis: PreludeAnalysis
) : Function3<ExpressionBuilder, S, V, RmlRelationExpression> {
    override fun invoke(
        b: ExpressionBuilder,
        s: S,
        v: V
    ): RmlRelationExpression = with(b) {
        // s is used only through ConstTrue here, while the builder, the analysis and v are
        // captured by PreludeAnalysisProgramClosure2x8x1 for the exist call.
        ConstTrue(s) *
                exist(PreludeAnalysisProgramClosure2x8x1(b, analysis, v))
    }
}
