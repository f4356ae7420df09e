package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput

// The address of the local variable [v] escapes at [o]: stored into a global variable or into memory of the caller, or
// held by a variable that is returned or stored into a global variable.
class EscapeAnalysisProgramClosure2x8(
    private val analysis: EscapeAnalysis
) : (ExpressionBuilder, O, V) -> RmlRelationExpression {
    /**
     * Only variables with a localVar fact can escape. The two alternatives are joined by +, so
     * either one alone reports the pair (o, v).
     */
    override fun invoke(builder: ExpressionBuilder, o: O, v: V) = builder.run {
        GlobalInput.localVar(v, some) * (AssignmentRhsRelation(builder, o).invoke(v) + builder.exist(AssignmentGlobalRelation(builder, o, v, analysis)))
    }
}
