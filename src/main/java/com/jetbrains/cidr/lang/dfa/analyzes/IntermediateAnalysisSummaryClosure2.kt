/*
 * Registers applicableContext and inputMustPT with the given declaration builder through unary
 * plus.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.scripts.rml.dsl.lang.DeclarationBuilder

internal object IntermediateAnalysisSummaryClosure2 : Function1<DeclarationBuilder, Unit> {
  override fun invoke(builder: DeclarationBuilder) {
    with(builder) {
      +applicableContext
      +inputMustPT
    }
  }
}
