package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.O
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder

class EscapeAnalysisProgramClosure2x8(
    private val analysis: EscapeAnalysis
) : (ExpressionBuilder, O) -> RmlRelationExpression {
    override fun invoke(builder: ExpressionBuilder, o: O) = builder.run {
        builder.exist(AssignmentRhsRelation(builder, o)) + builder.exist(AssignmentGlobalRelation(builder, o, analysis))
    }
}
