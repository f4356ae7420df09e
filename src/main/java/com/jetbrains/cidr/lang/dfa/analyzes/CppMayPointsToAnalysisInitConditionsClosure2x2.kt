/*
 * Builds the relation for conditionVar1 over o, b, v, c and p, then multiplies it by the negation
 * of notNullCheckCondition on o with some, so tuples where that check holds for o are dropped.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.analyses.conditionVar1
import com.intellij.rml.dfa.api.rml.input.B
import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.api.rml.input.P
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

internal object CppMayPointsToAnalysisInitConditionsClosure2x2 : (ExpressionBuilder, O, B, V, C, P) -> RmlRelationExpression {
  override fun invoke(builder: ExpressionBuilder, o: O, b: B, v: V, c: C, p: P): RmlRelationExpression = with(builder) {
    conditionVar1(o, b, v, c, p) * !notNullCheckCondition(o, some)
  }
}
