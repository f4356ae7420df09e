/*
 * Builds, for a fixed O and K, a relation over one statement that joins
 * `statementWithCondition(statement, o)` and `reached(statement, k)` with `*`.
 * ConditionsAnalysisFinishClosure2x12 passes an instance to `exist`.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.analyses.reached
import com.intellij.rml.dfa.api.rml.analyses.statementWithCondition
import com.intellij.rml.dfa.api.rml.input.K
import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

class StatementWithConditionExistence(private val builder: ExpressionBuilder, private val o: O, private val k: K) : (S) -> RmlRelationExpression {
    override fun invoke(statement: S): RmlRelationExpression {
        return with(builder) {
            // statement is the only invoke parameter, so it is the one value not fixed when the
            // instance is constructed.
            statementWithCondition(statement, o) * reached(statement, k)
        }
    }
}
