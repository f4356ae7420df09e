/*
 * Builds, for a fixed O and B, a relation that joins `reached(s, k)` and `conditionHolds(s, k, o,
 * b)` with the builder's `*` operator. ConditionsAnalysisFinishClosure2x13 hands an instance to
 * `exist`, leaving s and k as the invoke parameters.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.analyses.conditionHolds
import com.intellij.rml.dfa.api.rml.analyses.reached
import com.intellij.rml.dfa.api.rml.input.B
import com.intellij.rml.dfa.api.rml.input.K
import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

class ConditionHoldsExistence(private val builder: ExpressionBuilder, private val o: O, private val b: B) : (S, K) -> RmlRelationExpression {
    override fun invoke(s: S, k: K): RmlRelationExpression {
        return with(builder) {
            // The constructor supplies o and b and the caller supplies s and k, so every
            // expression this instance builds uses the same o and b.
            reached(s, k) * conditionHolds(s, k, o, b)
        }
    }
}
