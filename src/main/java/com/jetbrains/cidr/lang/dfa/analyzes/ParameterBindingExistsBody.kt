/*
 * Builds, for given M, C and K values, the relation expression that
 * ParametersSubstitutorAnalysisProgramClosure2x4 hands to the builder's exist. It multiplies four
 * factors: the current function of m, applicableContext and functionResultPT for the same m and k
 * (with c1 in the latter), and a substitutePlaceholders2 term that ties k, c1 and the captured c2
 * together.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.DFAConstants
import com.intellij.rml.dfa.api.rml.input.B
import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.K
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ConstValue
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlDomainType
import com.jetbrains.cidr.lang.dfa.input.GlobalInput
import kotlin.reflect.full.createInstance

/**
 * c2 is fixed at construction, so one instance serves one outer C while invoke varies m, c1 and k.
 */
internal class ParameterBindingExistsBody(private val assign: ExpressionBuilder, private val c2: C) :
  (M, C, K) -> RmlRelationExpression {
  override operator fun invoke(m: M, c1: C, k: K) =
    assign.run {
      // A fresh B is created through reflection on every call, so createInstance throws unless B
      // has a no-argument constructor.
      GlobalInput.curFunction(m) * applicableContext(m, k) * functionResultPT(m, k, c1) *
          // the last placeholder argument is the constant "true" block
          substitutePlaceholders2(k, c1, c2, some,
            (B::class.createInstance() as B).also { it.argument = ConstValue(DFAConstants.trueValue) })
    }
}
