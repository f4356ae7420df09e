package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.GlobalInput
import com.jetbrains.sourceglider.contextSensitive.input.O
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.contextSensitive.input.V
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder

class OwnerEscapeRelation(
    private val builder: ExpressionBuilder,
    private val v: V,
    private val o: O,
    private val analysis: EscapeAnalysis
) : (S, S, V) -> RmlRelationExpression {
    override fun invoke(s1: S, s2: S, v2: V) = builder.run {
        GlobalInput.read(s2, v, o) * analysis.IncomingEscapeFromOwner(s2, v, v2) * jump(s1, s2) *
                analysis.OwnerInvalidated(s1, some, v2)
    }
}
