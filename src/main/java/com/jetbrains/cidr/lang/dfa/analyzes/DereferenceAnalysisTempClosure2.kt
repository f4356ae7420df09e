/*
 * Supplies the temp-declaration closure used by DereferenceAnalysis.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.scripts.rml.dsl.lang.DeclarationBuilder

/**
 * Declares no temporary relations.
 */
internal object DereferenceAnalysisTempClosure2 : (DeclarationBuilder) -> Unit {
    /**
     * The empty body leaves the builder unchanged.
     */
    override fun invoke(builder: DeclarationBuilder) {
    }
}
