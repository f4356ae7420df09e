/*
 * Wraps ParameterBindingExistsBody in the builder's exist for a given c2, leaving c2 fixed while
 * the body's M, C and K are supplied by the quantifier.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

internal object ParametersSubstitutorAnalysisProgramClosure2x4 : (ExpressionBuilder, C) -> RmlRelationExpression {
	override operator fun invoke(assign: ExpressionBuilder, c2: C): RmlRelationExpression = assign.run {
		// Inside run, this is assign, so the body uses the same builder.
		exist(ParameterBindingExistsBody(this, c2))
	}
}
