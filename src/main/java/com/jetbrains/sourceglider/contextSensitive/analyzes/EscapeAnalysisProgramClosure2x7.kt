package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.O
import com.jetbrains.sourceglider.contextSensitive.input.V
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder

class EscapeAnalysisProgramClosure2x7(
    private val analysis: EscapeAnalysis
) : (ExpressionBuilder, O, V) -> RmlRelationExpression {
    override fun invoke(builder: ExpressionBuilder, o: O, v: V) =
        builder.exist(ScopeEscapeRelation(builder, v, o, analysis))
}
