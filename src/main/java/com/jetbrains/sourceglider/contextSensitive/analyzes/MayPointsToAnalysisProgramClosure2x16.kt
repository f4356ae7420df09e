/*
 * Builds one relation over v and c, limited to entries where privateField(v) holds.
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.C
import com.jetbrains.sourceglider.contextSensitive.input.GlobalInput
import com.jetbrains.sourceglider.contextSensitive.input.V
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder
import kotlin.jvm.functions.Function3

internal object MayPointsToAnalysisProgramClosure2x16 : Function3<ExpressionBuilder, V, C, RmlRelationExpression> {
  /**
   * The negated exist uses its own c2, so the no-initializer branch does not depend on c and
   * accepts every c for such a field.
   */
  override fun invoke(assign: ExpressionBuilder, v: V, c: C) = with(assign) {
    // a private field holds its initializer, or any constant if it has no initializer
    GlobalInput.privateField(v) * (GlobalInput.fieldInitializer(v, c) + !exist { c2: C -> GlobalInput.fieldInitializer(v, c2) })
  }
}
