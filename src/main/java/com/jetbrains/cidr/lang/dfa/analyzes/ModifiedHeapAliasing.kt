/*
 * Links one callee placeholder to caller constants: ph1 is substituted by c for s, m and k1, and c
 * has to alias c1 under k1. ModifiedHeapExist wraps instances in exist, leaving c as the only
 * invoke parameter.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.K
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

/** A placeholder substituted at the call site by a constant aliasing [c1]. */
class ModifiedHeapAliasing(private val builder: ExpressionBuilder, private val s: S,
                           private val m: M, private val k1: K,
                           private val ph1: C, private val c1: C) : (C) -> RmlRelationExpression {
    /**
     * Both factors share c, so only substitutions whose resulting constant also aliases c1
     * contribute.
     */
    override fun invoke(c: C): RmlRelationExpression =
        with(builder) { substitutePlaceholders(s, m, k1, ph1, c) * aliasingConsts(k1, c, c1) }
}
