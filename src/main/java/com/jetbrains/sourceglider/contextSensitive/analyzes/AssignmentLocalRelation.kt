package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.GlobalInput
import com.jetbrains.sourceglider.contextSensitive.input.O
import com.jetbrains.sourceglider.contextSensitive.input.V
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder

class AssignmentLocalRelation(
    private val builder: ExpressionBuilder,
    private val rhs: V,
    private val o: O
) : (V) -> RmlRelationExpression {
    override fun invoke(v: V) = builder.run {
        GlobalInput.assignmentFromLocalReference(some, v, rhs, o, some) * GlobalInput.privateField(v)
    }
}
