/*
 * Describes an s2 that writes v through GlobalInput.write, with some in both remaining slots, and
 * whose argument is not EQ to s1's argument. ParametersSubstitutorAnalysisProgram81 wraps this in
 * exist and then in not.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.ast.AttributeBinOp
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlVariableComparisonExpr
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput

class ParametersSubstitutorAnalysisProgram811(private val assign: ExpressionBuilder, private val v: V, private val s1: S) : Function1<S, RmlRelationExpression> {
  override fun invoke(s2: S): RmlRelationExpression {
    // s1 is fixed when the object is constructed, while s2 is the open parameter. An s2 whose
    // argument equals s1's argument is dropped by the negated comparison.
    return assign.run { GlobalInput.write(s2, v, some, some) * not(RmlVariableComparisonExpr(s2.argument, s1.argument, AttributeBinOp.EQ)) }
  }
}
