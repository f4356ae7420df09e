/*
 * Defers possibleValues(c) until a builder is supplied. FieldsAnalysisUpdateClosure2x13x1 uses it
 * as the If arm for varValueUnknown(v2).
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

class PossibleValuesBranch(private val c: C) : (ExpressionBuilder) -> RmlRelationExpression {
  override fun invoke(builder: ExpressionBuilder): RmlRelationExpression {
    return with(builder) { possibleValues(c) }
  }
}
