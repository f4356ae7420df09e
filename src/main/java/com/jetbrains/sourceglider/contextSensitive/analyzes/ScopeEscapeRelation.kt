package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.GlobalInput
import com.jetbrains.sourceglider.contextSensitive.input.O
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.contextSensitive.input.V
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder

class ScopeEscapeRelation(
    private val builder: ExpressionBuilder,
    private val v: V,
    private val o: O,
    private val analysis: EscapeAnalysis
) : (S, V) -> RmlRelationExpression {
    override fun invoke(s: S, v2: V) = builder.run {
        GlobalInput.read(s, v, o) * (analysis.IncomingEscapeFromOwner(s, v, v2) +
                analysis.IncomingEscapeByReference(s, v, v2)) * analysis.OutOfScope(s, v2)
    }


}
