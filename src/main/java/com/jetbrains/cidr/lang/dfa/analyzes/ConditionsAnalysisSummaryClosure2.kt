/*
 * Registers six relations on the given DeclarationBuilder through unary plus, each named for
 * condition holding, dependent conditions or contexts.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.scripts.rml.dsl.lang.DeclarationBuilder

internal object ConditionsAnalysisSummaryClosure2 : (DeclarationBuilder) -> Unit {
  override fun invoke(b: DeclarationBuilder) {
    b.apply {
      +conditionHoldsAny
      +dependentCondition
      +dependentCondition1
      +dependentCondition2
      +conditionReachedInContext
      +contextFilter
    }
  }
}
