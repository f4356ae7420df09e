/*
 * Builds the escape condition for a local whose address has reached variable v at statement s.
 * EscapeAnalysisProgramClosure2x8 wraps it in builder.exist, so s and v are quantified away. Each
 * case also requires that the address arrived at v by reference or from an owner, using the
 * EscapeAnalysis relations.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.InputRelations
import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput
import com.jetbrains.cidr.lang.dfa.input.GlobalInputGlobal

// [v] holds a reference to the local variable [local] and is returned at [o] (s), or assigned to a global variable at [o]
class AssignmentGlobalRelation(
    private val builder: ExpressionBuilder,
    private val o: O,
    private val local: V,
    private val analysis: EscapeAnalysis
) : (S, V) -> RmlRelationExpression {
    /**
     * There are two alternatives: v is the variable returned at o, or some global g is written at
     * s at o and assigned from v. Each alternative is joined with the same two incoming-escape
     * terms, listed in swapped order.
     */
    override fun invoke(s: S, v: V): RmlRelationExpression = builder.run {
        (GlobalInput.returnVarStmt(s, v, o) *
                (analysis.IncomingEscapeByReference(s, v, local) +
                        analysis.IncomingEscapeFromOwner(s, v, local))).plus(
            exist { g: V ->
                GlobalInput.write(s, g, o, some) * GlobalInputGlobal.globalVar(g, some) * InputRelations.assignmentFromVar(s, g, v)
            } * (analysis.IncomingEscapeFromOwner(s, v, local) + analysis.IncomingEscapeByReference(s, v, local))
        )
    }
}
