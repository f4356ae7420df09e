package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.B
import com.jetbrains.sourceglider.contextSensitive.input.GlobalInput
import com.jetbrains.sourceglider.contextSensitive.input.O
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.contextSensitive.input.V
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder

class AssignmentGlobalRelation(
    private val builder: ExpressionBuilder,
    private val o: O,
    private val analysis: EscapeAnalysis
) : (S, V) -> RmlRelationExpression {
    override fun invoke(s: S, v: V): RmlRelationExpression = builder.run {
        (GlobalInput.returnVarStmt(s, v, o) *
                (analysis.IncomingEscapeByReference(s, v, some) +
                        analysis.IncomingEscapeFromOwner(s, v, some))).plus(
            GlobalInput.globalAssignmentFromVar(s, v, o, some) *
                    analysis.IncomingEscapeFromOwner(s, v, some)
        ).plus(
            GlobalInput.globalAssignmentFromVar(s, v, o, const<B>("0")
            ) * analysis.IncomingEscapeByReference(s, v, some)
        )
    }
}
