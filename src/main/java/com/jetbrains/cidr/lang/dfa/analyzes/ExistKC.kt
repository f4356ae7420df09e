/*
 * Builds the inner term of the chain started by ParametersSubstitutorAnalysisProgramClosure2x9:
 * for each K and C passed by exist, it combines relations over the captured m, o and mPrev.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.DFAConstants
import com.intellij.rml.dfa.api.rml.input.B
import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.K
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.api.rml.nullPointer
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ConstValue
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import kotlin.reflect.full.createInstance

class ExistKC(
    private val assign: ExpressionBuilder,
    private val m: M,
    private val o: O,
    private val mPrev: M
) : (K, C) -> RmlRelationExpression {
    /**
     * with(assign) makes the builder the receiver for every call here; four terms are multiplied,
     * and the last is the negated exist over a further closure that reuses assign, m, k and o.
     */
    override fun invoke(k: K, c: C): RmlRelationExpression = with(assign) {
        // the last argument is a B domain value bound to the false constant
        applicableContext(m, k) * valueDereference(m, k, c, o) * substitutePlaceholders2(k, c, nullPointer, mPrev, B::class.createInstance().apply { argument = ConstValue(DFAConstants.falseValue) }) * !exist(ParametersSubstitutorAnalysisProgramClosure2x9x1x1x1(assign, m, k, o))
    }
}
