/*
 * Applies the DSL's unary plus to four escape-analysis relations on a given DeclarationBuilder, as
 * a function value callers can pass around.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.scripts.rml.dsl.lang.DeclarationBuilder

internal object EscapeAnalysisOutputClosure2 : (DeclarationBuilder) -> Unit {
    override fun invoke(output: DeclarationBuilder) {
        with(output) {
            +invalidatedPointerUsage
            +outOfScopePointerUsage
            +escapedVarLocalReference
            +escapedObjectLocalReference
        }
    }
}
