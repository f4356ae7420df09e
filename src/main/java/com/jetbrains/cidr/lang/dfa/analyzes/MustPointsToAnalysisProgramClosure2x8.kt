package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.unknownConst
import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.ast.AttributeBinOp
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlVariableComparisonExpr
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

// v may point to c, every other may-target of v is c or null, and c is not the unknown constant
internal object MustPointsToAnalysisProgramClosure2x8 : Function3<ExpressionBuilder, V, C, RmlRelationExpression> {
  override fun invoke(builder: ExpressionBuilder, v: V, c: C): RmlRelationExpression {
    return with(builder) {
      // The first conjunct makes the result false when v has no may-targets, since a forAll alone
      // would then hold vacuously. A c equal to the unknown constant is rejected even as v's sole
      // target.
      varMayPointsTo(v, c) * forAll(MustPointsToAnalysisProgramClosure2x8x1(builder, v, c)) *
        !RmlVariableComparisonExpr(c.argument, unknownConst.argument, AttributeBinOp.EQ)
    }
  }
}
