/*
 * Builds, for fixed s, v, k and c, the relation over o and block that
 * ConditionsAnalysisEvaluateDependentConditionsClosure2x21 places under b.exist. It joins three
 * terms with b.times: assignmentFromCondition for s, v and o; conditionHolds for k, o and block,
 * with b.some first; and boolToInt for block and c.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.analyses.conditionHolds
import com.intellij.rml.dfa.api.rml.input.B
import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.K
import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput
import com.jetbrains.cidr.lang.dfa.input.GlobalInputGlobal

internal class KindHoldsRelation(
  private val b: ExpressionBuilder,
  private val s: S,
  private val v: V,
  private val k: K,
  private val c: C
) : (O, B) -> RmlRelationExpression {
  override fun invoke(o: O, block: B): RmlRelationExpression {
    // The inner b.times pairs the two terms that share o, and the outer one then brings in c
    // through boolToInt.
    return b.times(
        b.times(
          b.invoke(GlobalInput.assignmentFromCondition, s, v, o),
          b.invoke(conditionHolds, b.some, k, o, block)
        ),
      b.invoke(GlobalInputGlobal.boolToInt, block, c)
      )
  }

}
