/*
 * Relates two distinct nodes n1 and n2, with values b1 and b2, when both carry dependent
 * conditions on the same variable pair v1 and v2. At n2 the variables may appear in either order.
 * A reversed condition p3 is flipped into p2, so p1 and p2 are compared on one ordering. Some
 * current dependent condition o at n2 must also exist that is not unknown and under which neither
 * variable is mutated.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.analyses.unknownCondition
import com.intellij.rml.dfa.api.rml.input.B
import com.intellij.rml.dfa.api.rml.input.InputRelationsInitial
import com.intellij.rml.dfa.api.rml.input.N
import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.api.rml.input.P
import com.intellij.rml.dfa.scripts.rml.dsl.ast.AttributeBinOp
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlVariableComparisonExpr
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder


internal class ConditionsAnalysisEvaluateSubsetConditionsClosure2x2(private val analysis: ConditionsAnalysis) : Function5<ExpressionBuilder, N, B, N, B, RmlRelationExpression> {
  /**
   * Example: n1 compares v1 with v2 as p1, and n2 compares v2 with v1 as p3. flippedComparison
   * turns p3 into p2, and p2 is then matched against p1.
   */
  override fun invoke(unite: ExpressionBuilder, n1: N, b1: B, n2: N, b2: B): RmlRelationExpression =
    with(unite) {
      // only pairs of distinct nodes
      not(RmlVariableComparisonExpr(n1.argument, n2.argument, AttributeBinOp.EQ)) *
        exist { v1: N, v2: N, p1: P ->
          orderedDependentConditions2(v1, v2, p1, n1) *
            exist { p2: P ->
              val expression = (orderedDependentConditions2(v1, v2, p2, n2) +
                exist { p3: P ->
                  orderedDependentConditions2(v2, v1, p3, n2) *
                    InputRelationsInitial.flippedComparison(p3, p2)
                }) *
                exist { o: O ->
                  analysis.CurDependentCondition(o, some, n2) *
                    not(analysis.MutatedDependentVarCond(o, v1)) *
                    not(analysis.MutatedDependentVarCond(o, v2)) *
                    not(unknownCondition(o))
                }
              // same comparison when b1 equals b2, inverted comparison otherwise
              expression * If(RmlVariableComparisonExpr(b1.argument, b2.argument, AttributeBinOp.EQ)) {
                RmlVariableComparisonExpr(p1.argument, p2.argument, AttributeBinOp.EQ)
              }.Else {
                InputRelationsInitial.invertedComparison(p1, p2)
              }
            }
        }
    }
}
