/*
 * Captures the builder, two variables and r when it is constructed. For each t, it builds a
 * relation that holds when v1 or v2 is a local variable of type t and recordType links t to r.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.R
import com.intellij.rml.dfa.api.rml.input.T
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput
import com.jetbrains.cidr.lang.dfa.input.GlobalInputGlobal

// Either local variable has the given record type.
internal class CppPreludeAnalysisProgramClosure2x18x1x1(
    private val builder: ExpressionBuilder,
    private val v1: V,
    private val v2: V,
    private val r: R
) : (T) -> RmlRelationExpression {
    /**
     * The union is formed before the join, so either variable alone can supply t. If neither has
     * type t, the result for that t is empty.
     */
    override fun invoke(t: T): RmlRelationExpression = with(builder) {
        (GlobalInput.localVar(v1, t) + GlobalInput.localVar(v2, t)) * GlobalInputGlobal.recordType(t, r)
    }
}
