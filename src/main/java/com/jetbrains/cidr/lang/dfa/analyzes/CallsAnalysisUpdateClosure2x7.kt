/*
 * Builds a relation for k, two C values, p and b by picking a comparison according to which of c1
 * and c2 is a placeholder value. It then adds, with builder.plus, an equality of each C value
 * against builder.unknownConst.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.analyses.comparisonBool
import com.intellij.rml.dfa.api.rml.input.B
import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.K
import com.intellij.rml.dfa.api.rml.input.P
import com.intellij.rml.dfa.api.rml.unknownConst
import com.intellij.rml.dfa.scripts.rml.dsl.ast.AttributeBinOp
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlVariableComparisonExpr
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInputGlobal

/**
 * The held CallsAnalysis supplies the three ComparisonWithPlaceholders relations used by the
 * branches. An instance is passed around as a plain six-argument function value.
 */
class CallsAnalysisUpdateClosure2x7(private val callsAnalysis: CallsAnalysis)
  : (ExpressionBuilder, K, C, C, P, B) -> RmlRelationExpression
{
  override fun invoke(builder: ExpressionBuilder,
                      k: K,
                      c1: C,
                      c2: C,
                      p: P,
                      b: B): RmlRelationExpression
  {
    // The both-placeholder case is listed first because each single-placeholder test below also
    // holds when both values are placeholders. This joined builder.times test is the narrower
    // condition, so it has to come before them.
    var ret = builder.When {
      Then(builder.times(
        builder.invoke(GlobalInputGlobal.placeholderValue, builder.some, c1),
        builder.invoke(GlobalInputGlobal.placeholderValue, builder.some, c2)
      ), builder.invoke(callsAnalysis.ComparisonWithPlaceholdersPlBoth, k, c1, c2, p, b))

      Then(
        builder.invoke(GlobalInputGlobal.placeholderValue, builder.some, c1),
        builder.invoke(callsAnalysis.ComparisonWithPlaceholdersPl1, k, c1, c2, p, b)
      )

      Then(
        builder.invoke(GlobalInputGlobal.placeholderValue, builder.some, c2),
        builder.invoke(callsAnalysis.ComparisonWithPlaceholdersPl2, k, c1, c2, p, b)
      )

      // When neither value is a placeholder, comparisonBool gets c1, c2, p and b but not k, so the
      // key has no effect in this branch.
      Then(
        default,
        builder.invoke(comparisonBool, c1, c2, p, b)
      )
    }
    // both constants must also equal the unknown constant
    ret = builder.plus(ret, RmlVariableComparisonExpr(c1.argument, builder.unknownConst.argument, AttributeBinOp.EQ))
    // The c2 equality is added on top of the c1 one already stored in ret. The returned expression
    // therefore carries the When result plus both equalities.
    return builder.plus(ret, RmlVariableComparisonExpr(c2.argument, builder.unknownConst.argument, AttributeBinOp.EQ))
  }
}
