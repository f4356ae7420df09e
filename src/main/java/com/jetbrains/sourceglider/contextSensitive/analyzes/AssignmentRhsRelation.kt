package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.GlobalInput
import com.jetbrains.sourceglider.contextSensitive.input.O
import com.jetbrains.sourceglider.contextSensitive.input.V
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder

class AssignmentRhsRelation(
    private val builder: ExpressionBuilder,
    private val o: O
) : (V) -> RmlRelationExpression {
    override fun invoke(rhs: V) = builder.run { (GlobalInput.globalAssignmentFromLocalRef(some, rhs, o) +
            builder.exist(AssignmentLocalRelation(builder, rhs, o))) * !GlobalInput.referenceTypeVariable(rhs) }
}
