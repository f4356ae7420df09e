/*
 * A one-argument closure over a builder and a variable v. Given a type t, it yields a relation
 * that is empty unless v is a local variable declared with t and t is an unsigned integer type.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.T
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput
import com.jetbrains.cidr.lang.dfa.input.GlobalInputGlobal


internal class ConditionsAnalysisEvaluateSubsetConditionsClosure2x3x1x1(private val assign: ExpressionBuilder, private val v: V) : Function1<T, RmlRelationExpression> {
  override fun invoke(t: T): RmlRelationExpression = with(assign) {
    // local variable v has an unsigned int type t
    GlobalInput.localVar(v, t) * GlobalInputGlobal.unsignedIntType(t)
  }
}
