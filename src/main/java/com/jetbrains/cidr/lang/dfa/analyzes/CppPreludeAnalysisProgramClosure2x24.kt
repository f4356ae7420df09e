/*
 * Relates a V to values c from possibleValues, with a sign filter on v.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.T
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput
import com.jetbrains.cidr.lang.dfa.input.GlobalInputGlobal

// A local variable of unsigned int type keeps only non-negative possible values.
internal object CppPreludeAnalysisProgramClosure2x24 : Function3<ExpressionBuilder,
  V, C, RmlRelationExpression> {
  /**
   * The negated exist and c >= 0 are summed, so a v without an unsigned local type keeps all its
   * possible values, while for an unsigned one c = -1 fails both and drops out.
   */
  override operator fun invoke(builder: ExpressionBuilder, v: V, c: C): RmlRelationExpression = with(builder) {
    (!exist { t: T -> GlobalInput.localVar(v, t) * GlobalInputGlobal.unsignedIntType(t) }
            + c.greaterEqu(const<C>("0"))) *
            possibleValues(c)
  }
}
