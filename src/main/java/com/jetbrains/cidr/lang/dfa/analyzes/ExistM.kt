/*
 * Builds the body quantified over M by the closure object: m is constrained to
 * GlobalInput.curFunction, multiplied by a sum of two cases.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.scripts.rml.dsl.ast.AttributeBinOp
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlVariableComparisonExpr
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.attributes.curFunction
import com.jetbrains.cidr.lang.dfa.input.GlobalInput

class ExistM(private val assign: ExpressionBuilder, private val o: O, private val mPrev: M) : (M) -> RmlRelationExpression {
    override fun invoke(m: M): RmlRelationExpression = with(assign) {
        // First case: a local null dereference of o with mPrev's argument equal to curFunction's;
        // second case: some K and C satisfy ExistKC for this m.
        GlobalInput.curFunction(m) * ((nullDereferenceLocal(m, o) * RmlVariableComparisonExpr(mPrev.argument, curFunction.argument, AttributeBinOp.EQ)) +
                exist(ExistKC(assign, m, o, mPrev)))
    }
}
