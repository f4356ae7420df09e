/*
 * Declares the analysis outputs (null dereferences, constant parameters and function results,
 * global jumps and used values) on a DeclarationBuilder, then appends the template output
 * declarations.
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.scripts.rml.dsl.lang.DeclarationBuilder

internal object MayPointsToAnalysisOutputClosure2 : (DeclarationBuilder) -> Unit {
    override fun invoke(declaration: DeclarationBuilder) {
        declaration.run {
            +nullDereference
            +constantParameter
            +constantFunctionResult
            +globalJump
            +valueUsed
        }

        declaration.mayPointsToAnalysisTemplateOutput()
    }
}
