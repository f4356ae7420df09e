package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

/** Branch taken when the copied variable's value is unknown: any possible value of [c]. */
class PossibleValuesIf(private val c: C) : (ExpressionBuilder) -> RmlRelationExpression {
    /**
     * Used only when varValueUnknown(v2) holds, so c is not tied to the heap.
     */
    override fun invoke(builder: ExpressionBuilder): RmlRelationExpression =
        with(builder) { possibleValues(c) }
}
