package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.api.rml.unknownConst
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

/**
 * A constant is leaked when some leaked variable may point to it (and not to the unknown constant),
 * or when it is a leaked constant itself while the unknown constant is not leaked.
 */
internal object MustPointsToAnalysisProgramClosure2x5 : (ExpressionBuilder, C) -> RmlRelationExpression {
  /**
   * A constant leaks either through a leaked variable or by being leaked itself.
   */
  override fun invoke(b: ExpressionBuilder, c: C): RmlRelationExpression = with(b) {
    // A variable that may also point to unknownConst is skipped, so only variables whose targets
    // are all known mark c.
    exist { v: V ->
      leakedVar(v) * varMayPointsTo(v, c) * !varMayPointsTo(v, unknownConst)
    } +
      (leakedConst(c) * !leakedConst(unknownConst))
  }
}
