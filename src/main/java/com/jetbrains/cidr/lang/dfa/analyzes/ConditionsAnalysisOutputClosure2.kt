/*
 * Declares the output side of a conditions analysis by adding the single relation nullablePointer
 * to the given DeclarationBuilder.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.scripts.rml.dsl.lang.DeclarationBuilder

internal object ConditionsAnalysisOutputClosure2 : (DeclarationBuilder) -> Unit {
  override fun invoke(b: DeclarationBuilder) {
    b.apply {
      +nullablePointer
    }
  }
}
