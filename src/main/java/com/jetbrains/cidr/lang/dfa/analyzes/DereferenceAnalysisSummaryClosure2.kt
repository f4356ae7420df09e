package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.scripts.rml.dsl.lang.DeclarationBuilder

/**
 * Declares the relations that make up the dereference analysis summary.
 */
internal object DereferenceAnalysisSummaryClosure2 : (DeclarationBuilder) -> Unit {
    /**
     * Registers the three top-level relations as the summary of this analysis.
     */
    override fun invoke(builder: DeclarationBuilder) {
        builder.run {
            +valueDereference
            +nullDereferenceLocal
            +arrayIndexExpr
        }
    }
}
