/*
 * Builds the alwaysFalseStatement rule as an existential over state and context, with the body for
 * each (s, k) supplied by AlwaysTrueStatementExistsBody.
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.O
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder

internal class AlwaysTrueStatementAnalysisProgramClosure2x3(private val analysis: AlwaysTrueStatementAnalysis) : (ExpressionBuilder, O) -> RmlRelationExpression {
    override fun invoke(builder: ExpressionBuilder, o: O): RmlRelationExpression {
        return builder.exist(AlwaysTrueStatementExistsBody(builder, o, analysis))
    }
}
