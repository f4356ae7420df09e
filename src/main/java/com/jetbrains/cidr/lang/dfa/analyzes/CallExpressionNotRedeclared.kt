/*
 * Builds, for a fixed s and o, a relation expression over m: GlobalInput.callExpressionRaw(s, m,
 * o) joined by * with the negation of GlobalInputGlobal.functionRedeclaration(some, m).
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput
import com.jetbrains.cidr.lang.dfa.input.GlobalInputGlobal

class CallExpressionNotRedeclared(private val builder: ExpressionBuilder, private val s: S, private val o: O) : (M) -> RmlRelationExpression {
    override fun invoke(m: M): RmlRelationExpression {
        // Because some fills the first position of functionRedeclaration, the negated term depends
        // on m alone and not on s or o.
        return with(builder) { GlobalInput.callExpressionRaw(s, m, o) * !GlobalInputGlobal.functionRedeclaration(some, m) }
    }
}
