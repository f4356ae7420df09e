/*
 * Wraps the NonOrderedDependentVar relation of the outer CppPreludeAnalysis, built for m and v, in
 * an ordering over n, so each instance is tied to the analysis that created it.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.N
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

// Orders the non-ordered dependent variables by the given domain.
internal class CppPreludeAnalysisProgramClosure2x15(private val outer: CppPreludeAnalysis) :
    (ExpressionBuilder, M, V, N) -> RmlRelationExpression {
    override fun invoke(builder: ExpressionBuilder, m: M, v: V, n: N): RmlRelationExpression = with(builder) {
        // The bound 100 is passed to order unchanged, and n serves only as the ordering target, so
        // it does not filter m or v.
        outer.NonOrderedDependentVar(m, v).order(n, 100)
    }
}
