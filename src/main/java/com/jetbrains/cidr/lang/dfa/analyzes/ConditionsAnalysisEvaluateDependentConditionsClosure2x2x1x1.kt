/*
 * For each m2 and n2, requires inputPT at n2 to yield ph and not the unknown constant. It then
 * joins this through times with a union of two cases: dependentCondition1 on c and p, or some n1
 * where inputPT yields c, not unknown, and placeholderValue(some, c) does not hold.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.N
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.P
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.api.rml.getUnknownConst
import com.intellij.rml.dfa.api.rml.input.InputRelationsInitial
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInputGlobal

/**
 * The fields are fixed at construction and shared by every invoke. The builder provides the
 * receiver scope for all operators.
 */
internal class ConditionsAnalysisEvaluateDependentConditionsClosure2x2x1x1(
  private val builder: ExpressionBuilder,
  private val s: S,
  private val ph: C,
  private val c: C,
  private val p: P) : (M, N) -> RmlRelationExpression {
  /**
   * The n1 case tries both orders: dependentCondition2 with n2 before n1 and p, or n1 before n2
   * with any p2 that flippedComparison pairs with p.
   */
  override fun invoke(m2: M, n2: N) = with(builder) { times(
    times(
      inputPT(s, some, m2, n2, ph),
      not(
        inputPT(s, some, m2, n2, getUnknownConst())
      )
    ),
    plus(
      dependentCondition1(m2, n2, c, p, some),
      exist { n1: N ->
        times(
          times(
            times(
              inputPT(s, some, m2, n1, c),
              not(
                inputPT(s, some, m2, n1, getUnknownConst())
              )
            ),
            not(
              GlobalInputGlobal.placeholderValue(some, c)
            )
          ),
          plus(
            dependentCondition2(m2, n2, n1, p, some),
            exist { p2: P ->
              times(
                dependentCondition2(m2, n1, n2, p2, some),
                InputRelationsInitial.flippedComparison(p, p2)
              )
            }
          )
        )
      }
    )
  ) }
}
