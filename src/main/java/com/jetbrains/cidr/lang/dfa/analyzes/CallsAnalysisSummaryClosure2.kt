/*
 * Hands the builder six summary relations, covering function result, argument and input points-to
 * facts, aliasing, and modified globals.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.scripts.rml.dsl.lang.DeclarationBuilder

internal object CallsAnalysisSummaryClosure2 : (DeclarationBuilder) -> Unit {
  override fun invoke(builder: DeclarationBuilder): Unit = with(builder) {
    +(functionResultPT)
    +(mergedCallContext)
    +(functionArgumentPT)
    +(functionInputPT)
    +(inputVarMayBeAliased)
    +(modifiedGlobalsPT)
  }
}
