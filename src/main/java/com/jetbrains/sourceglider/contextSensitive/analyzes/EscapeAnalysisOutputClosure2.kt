package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.scripts.rml.dsl.lang.DeclarationBuilder

internal object EscapeAnalysisOutputClosure2 : (DeclarationBuilder) -> Unit {
    override fun invoke(output: DeclarationBuilder) {
        with(output) {
            +invalidatedPointerUsage
            +outOfScopePointerUsage
            +escapedObject
        }
    }
}
