/*
 * Hands the builder the three output relations callPT, substitutePlaceholders and callContext, in
 * that order.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.scripts.rml.dsl.lang.DeclarationBuilder

internal object CallsAnalysisOutputClosure2 : (DeclarationBuilder) -> Unit {
  override fun invoke(builder: DeclarationBuilder): Unit = with(builder) {
    +(callPT)
    +(substitutePlaceholders)
    +(callContext)
  }
}
