/*
 * Forms the innermost step of the init chain. For a bound t, it multiplies varType(v, t) by
 * recordType(t, r) and by a sum of three alternatives.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.R
import com.intellij.rml.dfa.api.rml.input.T
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInputGlobal

internal class InitLambda1InnerInner(private val builder: ExpressionBuilder, private val v: V, private val r: R) : (T) -> RmlRelationExpression {
  override fun invoke(t: T): RmlRelationExpression = with(builder) { 
    // The sum admits t as a reference type, t as a pointer type, or globalVar(v, some). That last
    // alternative depends on v rather than on t.
    varType(v, t) * (GlobalInputGlobal.recordType(t, r) * (GlobalInputGlobal.referenceType(t) + GlobalInputGlobal.pointerType(t) + GlobalInputGlobal.globalVar(v, some)))
  }
}
