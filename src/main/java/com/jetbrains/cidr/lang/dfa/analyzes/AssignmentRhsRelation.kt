/*
 * Gives, for a variable rhs, the condition that its address is stored at o. The target is either a
 * global variable or, through AssignmentLocalRelation, a field of caller memory.
 * EscapeAnalysisProgramClosure2x8 calls it directly on the local being checked.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.InputRelations
import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.api.rml.input.T
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput
import com.jetbrains.cidr.lang.dfa.input.GlobalInputGlobal

// global := &rhs at [o] (an address assigned, or a reference bound), or a field of the caller's memory := &rhs
class AssignmentRhsRelation(
    private val builder: ExpressionBuilder,
    private val o: O
) : (V) -> RmlRelationExpression {
    /**
     * The global branch needs a constant c tied to rhs by varLocalReference, entering g as a plain
     * assignment or as reference boxing. The trailing negated exist drops any rhs whose type is a
     * reference type.
     */
    override fun invoke(rhs: V) = builder.run { (exist { s: S, g: V, c: C ->
            GlobalInput.write(s, g, o, some) * GlobalInputGlobal.globalVar(g, some) *
                    (InputRelations.assignmentFromConstant(s, g, c) + GlobalInput.referenceBoxing(s, g, c)) *
                    GlobalInput.varLocalReference(c, rhs)
        } +
            builder.exist(AssignmentLocalRelation(builder, rhs, o))) * !exist { t: T -> varType(rhs, t) * GlobalInputGlobal.referenceType(t) } }
}
