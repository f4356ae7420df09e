/*
 * Builds the alwaysFalseWhenReachedStatement rule: a condition must be in both
 * AlwaysFalseStatement and ShortCuttedBranch, and must not be in SuppressConstantConds.
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.GlobalInput
import com.jetbrains.sourceglider.contextSensitive.input.O
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder

internal class AlwaysTrueStatementAnalysisProgramClosure2x5(private val analysis: AlwaysTrueStatementAnalysis) : (ExpressionBuilder, O) -> RmlRelationExpression {
    override fun invoke(builder: ExpressionBuilder, o: O): RmlRelationExpression {
        // ShortCuttedBranch is required here while Closure2x7 negates it, so each unsuppressed
        // AlwaysFalseStatement condition lands on exactly one side.
        return with(builder) { builder(AlwaysFalseStatement, o) * builder(GlobalInput.ShortCuttedBranch, o) * !builder(analysis.SuppressConstantConds, o) }
    }
}
