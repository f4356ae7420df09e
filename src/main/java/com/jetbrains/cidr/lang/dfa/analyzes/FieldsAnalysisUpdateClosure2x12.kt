/*
 * Joins with `*` an exist over ReleaseVariableRelation, a `+` of allMemoryAllocations(alloc, some,
 * some) and placeholderValue(some, alloc), cumulativeReached(s, k),
 * GlobalInputGlobal.memoryDeletedField(f) and an equality of c with the constant 1. The
 * FieldsAnalysis given to the constructor is only forwarded to ReleaseVariableRelation, which
 * passes it on to ExistingOtherAllocation.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.analyses.cumulativeReached
import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.F
import com.intellij.rml.dfa.api.rml.input.K
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.scripts.rml.dsl.ast.AttributeBinOp
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlVariableComparisonExpr
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ConstValue
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInputGlobal
import kotlin.reflect.full.createInstance

class FieldsAnalysisUpdateClosure2x12(private val analysis: FieldsAnalysis) : (
  ExpressionBuilder,
  S,
  K,
  C,
  F,
  C
) -> RmlRelationExpression {
  override fun invoke(
    builder: ExpressionBuilder,
    s: S,
    k: K,
    alloc: C,
    f: F,
    c: C
  ): RmlRelationExpression {
    // The C built by reflection serves only to carry ConstValue("1"). Only its argument is
    // compared with c.argument, so every result fixes c to that constant.
    return with(builder) {
      ((((exist(ReleaseVariableRelation(builder, s, k, alloc, analysis)) *
          (allMemoryAllocations(
            alloc,
            some,
            some
          ) +
           GlobalInputGlobal.placeholderValue(some, alloc))) *
         cumulativeReached(s, k)) *
        GlobalInputGlobal.memoryDeletedField(f)) *
       // the result value is the constant 1
       RmlVariableComparisonExpr(c.argument,
                                 C::class.createInstance().apply { argument = ConstValue("1") }.argument,
                                 AttributeBinOp.EQ))
    }
  }
}
