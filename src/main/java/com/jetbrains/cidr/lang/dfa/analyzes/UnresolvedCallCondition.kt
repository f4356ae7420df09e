/*
 * Builds, for a fixed s and b, a relation over o: unresolvedCall(s, o) joined by * with the + of
 * an equality test on b and the negation of GlobalInput.callExpressionExternal(s, o).
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.DFAConstants
import com.intellij.rml.dfa.api.rml.input.B
import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.scripts.rml.dsl.ast.AttributeBinOp
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlVariableComparisonExpr
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ConstValue
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput
import kotlin.reflect.full.createInstance

class UnresolvedCallCondition(private val builder: ExpressionBuilder, private val s: S, private val b: B) : (O) -> RmlRelationExpression {
    /**
     * The constant side comes from a new B made by createInstance, which throws when B has no
     * constructor callable without arguments; only its argument, set to
     * ConstValue(DFAConstants.falseValue), is used, and the comparison uses AttributeBinOp.EQ.
     */
    override fun invoke(o: O): RmlRelationExpression {
        // b is compared against a constant false block value
        return with(builder) { unresolvedCall(s, o) * (RmlVariableComparisonExpr(b.argument, B::class.createInstance().apply { argument = ConstValue(DFAConstants.falseValue) }.argument, AttributeBinOp.EQ) + !GlobalInput.callExpressionExternal(s, o)) }
    }
}
