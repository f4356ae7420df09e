/*
 * Describes, for a fixed o, the variables returned by a statement at o whose type is an array
 * type.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.api.rml.input.T
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput
import com.jetbrains.cidr.lang.dfa.input.GlobalInputGlobal

/**
 * Passed to builder.exist in EscapeAnalysisProgramClosure2x9, which binds the v parameter, so that
 * variable never reaches the caller.
 */
class ArrayEscapeRelation(
    private val builder: ExpressionBuilder,
    private val o: O
) : (V) -> RmlRelationExpression {
    override fun invoke(v: V) =
        builder.run { GlobalInput.returnVarStmt(some, v, o) * exist { t: T -> varType(v, t) * GlobalInputGlobal.arrayType(t) } }
}
