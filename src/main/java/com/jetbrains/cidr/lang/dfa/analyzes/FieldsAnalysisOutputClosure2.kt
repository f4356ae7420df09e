/*
 * Registers the incoming and outgoing heap points-to relations with the declaration builder it
 * receives.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.scripts.rml.dsl.lang.DeclarationBuilder

internal object FieldsAnalysisOutputClosure2 : (DeclarationBuilder) -> Unit {
  override fun invoke(declaration: DeclarationBuilder) {
    with(declaration) {
      +incomingHeapPT
      +outgoingHeapPT
    }
  }
}
