/*
 * For a single o, joins dependentCondition with unknownCondition(o) by conjunction, leaving the
 * first and third positions open through some.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.analyses.unknownCondition
import com.intellij.rml.dfa.api.rml.input.N
import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

/**
 * The builder and n are fixed when the object is built, and every call reuses them.
 * ConditionsAnalysisFinishClosure2x8 passes an instance to exist.
 */
internal class DependentConditionExists(val builder: ExpressionBuilder, val n: N) :
    Function1<O, RmlRelationExpression> {

    override fun invoke(o: O): RmlRelationExpression = with(builder) {
        dependentCondition(some, o, some, n) * unknownCondition(o)
    }

}
