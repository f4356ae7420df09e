/*
 * Builds a relation over v that holds when some m has v in the outer analysis's
 * NonOrderedDependentVar while dependentVar(m, v, some) has no entry for that pair.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

// Non-ordered dependent variables that are missing from the ordered relation.
internal class CppPreludeAnalysisProgramClosure2x17(private val outer: CppPreludeAnalysis) :
    (ExpressionBuilder, V) -> RmlRelationExpression {
    override fun invoke(builder: ExpressionBuilder, v: V): RmlRelationExpression = with(builder) {
        // The negation is checked for each m inside exist, so a v that is ordered under one m but
        // not under another still appears.
        exist { m: M ->
            outer.NonOrderedDependentVar(m, v) * !dependentVar(m, v, some)
        }
    }
}
