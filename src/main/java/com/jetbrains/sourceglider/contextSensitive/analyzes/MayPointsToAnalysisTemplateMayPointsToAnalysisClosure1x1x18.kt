/*
 * Builds a relation over statement, context, variable and constant from reachability, constant
 * assignments and variable properties.
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.C
import com.jetbrains.sourceglider.contextSensitive.input.GlobalInput
import com.jetbrains.sourceglider.contextSensitive.input.K
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.contextSensitive.input.V
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder

internal object MayPointsToAnalysisTemplateMayPointsToAnalysisClosure1x1x18 : (ExpressionBuilder, S, K, V, C) -> RmlRelationExpression {
    override fun invoke(builder: ExpressionBuilder, s: S, k: K, v: V, c: C): RmlRelationExpression = with(builder) {
        // By Kotlin precedence, * binds before +, so this is a union of three terms. Only the
        // first uses reached(s, k) and c. The second ties v to s, and the third depends on v
        // alone.
        reached(s, k) * assignmentFromConstAll(s, k, v, c) +
            (hasReferences(s, v) + GlobalInput.referenceTypeVariable(v)) * !GlobalInput.constVariable(v) +
            complexVariable(v) * !GlobalInput.arrayVar(v, some)
    }
}
