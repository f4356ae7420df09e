/*
 * Builds the relation for a c2 that is neither alloc nor the constant 0 and that
 * FieldsAnalysis.IncomingPTAllCumulative links to the captured s, k and v. ReleaseVariableRelation
 * wraps an instance in exist and negates it.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.K
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.ast.AttributeBinOp
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlVariableComparisonExpr
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ConstValue
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import kotlin.reflect.full.createInstance

class ExistingOtherAllocation(
  private val builder: ExpressionBuilder,
  private val alloc: C,
  private val analysis: FieldsAnalysis,
  private val s: S,
  private val k: K,
  private val v: V
) : (C) -> RmlRelationExpression {
  /**
   * The three parts are joined with `*`. The second comparison needs a C created by reflection
   * only to carry ConstValue("0"), and only that C's argument is used.
   */
  override fun invoke(c2: C): RmlRelationExpression {
    // c2 is neither the given allocation nor the constant 0
    return with(builder) {
      (builder.not(RmlVariableComparisonExpr(c2.argument, alloc.argument, AttributeBinOp.EQ)) *
       builder.not(RmlVariableComparisonExpr(c2.argument,
                                             C::class.createInstance().apply { argument = ConstValue("0") }.argument,
                                             AttributeBinOp.EQ))) *
      analysis.IncomingPTAllCumulative(s, k, v, c2)
    }
  }
}
