/*
 * A stateless object that joins the array-return relation at o with Any(v).
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.intellij.rml.dfa.scripts.rml.dsl.lang.Any

object EscapeAnalysisProgramClosure2x9 : (ExpressionBuilder, O, V) -> RmlRelationExpression {
    /**
     * The variable inside ArrayEscapeRelation is bound by exist and is separate from v, which
     * appears only in Any(v).
     */
    override fun invoke(builder: ExpressionBuilder, o: O, v: V) =
        with(builder) { exist(ArrayEscapeRelation(builder, o)) * Any(v) }
}
