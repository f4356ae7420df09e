package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.GlobalInput
import com.jetbrains.sourceglider.contextSensitive.input.O
import com.jetbrains.sourceglider.contextSensitive.input.V
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder

class UnusedAnalysisProgramClosure2x6(private val unusedAnalysis: UnusedAnalysis) :
    (ExpressionBuilder, V) -> RmlRelationExpression {
    override fun invoke(
        builder: ExpressionBuilder,
        v: V
    ): RmlRelationExpression = with(builder) {
        UnusedVariable(v) * !exist { o: O -> GlobalInput.BindingDecl(v, o) } +
            exist { o: O -> GlobalInput.BindingDecl(v, o) * unusedAnalysis.UnusedBinding(o) }
    }
}
