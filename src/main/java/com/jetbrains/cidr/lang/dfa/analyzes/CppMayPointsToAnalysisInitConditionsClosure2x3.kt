/*
 * Builds a relation over o. It holds when o is not a switch condition and o compares a variable
 * with either a constant or another variable. That comparison must be present under p1 and absent
 * under p2, where invertedComparison links p1 and p2.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.InputRelations
import com.intellij.rml.dfa.api.rml.input.InputRelationsInitial
import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.api.rml.input.P
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput

internal object CppMayPointsToAnalysisInitConditionsClosure2x3 : (ExpressionBuilder, O) -> RmlRelationExpression {
  override fun invoke(builder: ExpressionBuilder, o: O): RmlRelationExpression = with(builder) {
    // The negated switchCondition multiplies the whole union, so it filters the constant branch
    // and the variable branch alike.
    !GlobalInput.switchCondition(o) *
      ((exist { v: V, c: C, p1: P, p2: P ->
        InputRelations.comparisonWithConstCondition(o, some, v, c, p1) *
          !InputRelations.comparisonWithConstCondition(o, some, v, c, p2) *
          InputRelationsInitial.invertedComparison(p1, p2)
      }) + (exist { v1: V, v2: V, p1: P, p2: P ->
        InputRelations.comparisonWithVarCondition(o, some, v1, v2, p1) *
          !InputRelations.comparisonWithVarCondition(o, some, v1, v2, p2) *
          InputRelationsInitial.invertedComparison(p1, p2)
      }))
  }
}
