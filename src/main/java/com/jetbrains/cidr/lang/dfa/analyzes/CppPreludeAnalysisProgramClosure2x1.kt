/*
 * Gives a stateless relation over s and v as the + of three GlobalInput relations
 * (assignmentFromCall, assignmentFromCondition and load), with some filling every other position.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput

object CppPreludeAnalysisProgramClosure2x1 : (ExpressionBuilder, S, V) -> RmlRelationExpression {
    override fun invoke(builder: ExpressionBuilder, s: S, v: V): RmlRelationExpression {
        // load is given two some arguments after s and v, while the other two relations each get
        // one.
        return with(builder) { GlobalInput.assignmentFromCall(s, v, some) + GlobalInput.assignmentFromCondition(s, v, some) + GlobalInput.load(s, v, some, some) }
    }
}
