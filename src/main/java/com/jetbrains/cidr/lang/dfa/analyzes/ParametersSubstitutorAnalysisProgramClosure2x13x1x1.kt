/*
 * Builds a relation over variables captured at construction. It holds when m equals the builder's
 * current function and k is an applicable context of mLeak.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.K
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.scripts.rml.dsl.ast.AttributeBinOp
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlVariableComparisonExpr
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.attributes.curFunction

/**
 * m, mLeak and k are bound by the enclosing expression, so invoke takes only the builder.
 */
internal class ParametersSubstitutorAnalysisProgramClosure2x13x1x1(
  private val m: M,
  private val mLeak: M,
  private val k: K,
) : Function1<ExpressionBuilder, RmlRelationExpression> {
  override fun invoke(builder: ExpressionBuilder): RmlRelationExpression = builder.times(
    RmlVariableComparisonExpr(
      m.argument,
      builder.curFunction.argument,
      AttributeBinOp.EQ
    ),
    builder.invoke(applicableContext,
                   mLeak,
                   k)
  )
}
