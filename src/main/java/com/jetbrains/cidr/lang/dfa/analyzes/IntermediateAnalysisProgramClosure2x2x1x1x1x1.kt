/*
 * Builds a relation expression for one fixed v over each t passed to invoke.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.T
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInputGlobal

class IntermediateAnalysisProgramClosure2x2x1x1x1x1(private val builder: ExpressionBuilder, private val v: V) : (T) -> RmlRelationExpression {
    override fun invoke(t: T): RmlRelationExpression {
        // The product requires both relations, so a t is selected only where globalVar(v, t) and
        // constType(t) both hold.
        return builder.run { GlobalInputGlobal.globalVar(v, t) * GlobalInputGlobal.constType(t) }
    }
}
