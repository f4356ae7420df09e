/*
 * Builds a relation between o and an allocation method mAlloc. Some method mLeak, which is the
 * current function and applicable in context k, must have memoryLeakCombined with mAlloc, k and o.
 * When mLeak and mAlloc differ, that is enough. When they are equal, o must also be a returned
 * value, and at least one returned value o1 must lack that leak.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.K
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.scripts.rml.dsl.ast.AttributeBinOp
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlVariableComparisonExpr
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput

/**
 * Holds the analysis instance only to reach its ReturnStmt relation.
 */
internal class ParametersSubstitutorAnalysisProgramClosure2x12(
  private val analysis: ParametersSubstitutorAnalysis,
) : Function3<ExpressionBuilder, O, M, RmlRelationExpression> {
  /**
   * Example: when mLeak equals mAlloc and every return of the function leaks, the inner exist
   * finds no o1. The plus then fails, so o is dropped.
   */
  override fun invoke(
    builder: ExpressionBuilder,
    o: O,
    mAlloc: M,
  ): RmlRelationExpression = builder.exist { mLeak: M, k: K ->
    builder.times(
      builder.times(
        builder.times(
          builder.invoke(
            GlobalInput.curFunction,
            mLeak
          ),
          builder.invoke(applicableContext,
                         mLeak,
                         k)
        ),
        builder.invoke(
          memoryLeakCombined,
          mLeak,
          mAlloc,
          k,
          o,
          builder.some
        )
      ),
      builder.plus(
        builder.not(RmlVariableComparisonExpr(mLeak.argument, mAlloc.argument, AttributeBinOp.EQ)),
        builder.times(builder.invoke(
          analysis.ReturnStmt,
          builder.some,
          o
        ),
                      builder.exist { o1: O ->
                        builder.times(builder.invoke(analysis.ReturnStmt,
                                                     builder.some, o1),
                                      builder.not(builder.invoke(
                                        memoryLeakCombined,
                                        mLeak, mAlloc, k, o1, builder.some)))
                      })
      )
    )
  }
}
