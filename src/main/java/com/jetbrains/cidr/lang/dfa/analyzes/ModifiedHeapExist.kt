/*
 * Maps heap writes made by a called method m back to the caller. A modifiedHeapPT fact from ph1's
 * field f to ph2 under callee context k2 is translated: ph1 goes through ModifiedHeapAliasing to
 * c1, and ph2 is substituted into c2. FieldsAnalysisUpdateClosure2x9 wraps instances in exist,
 * leaving m, k2, ph1 and ph2 as the invoke parameters.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.F
import com.intellij.rml.dfa.api.rml.input.K
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.api.rml.unknownConst
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInputGlobal

/** Heap fields modified by a called method, mapped back to the caller's constants. */
class ModifiedHeapExist(private val builder: ExpressionBuilder, private val s: S, private val k1: K,
                        private val f: F, private val c2: C,
                        private val c1: C) : (M, K, C, C) -> RmlRelationExpression {
    /**
     * k1 is the caller side fixed at construction, while k2 comes in per call and is tied to k1 by
     * callContext.
     */
    override fun invoke(m: M, k2: K, ph1: C, ph2: C): RmlRelationExpression =
        with(builder) {
            // The negated factor drops facts where ph1 substitutes to unknownConst while f is in
            // memoryDeletedField; without not() those facts would be kept.
            callContext(s, k1, k2) * modifiedHeapPT(m, k2, ph1, f, ph2) *
                    exist(ModifiedHeapAliasing(builder, s, m, k1, ph1, c1)) *
                    substitutePlaceholders(s, m, k1, ph2, c2) *
                    not(substitutePlaceholders(s, m, k1, ph1, unknownConst) * GlobalInputGlobal.memoryDeletedField(f))
        }
}
