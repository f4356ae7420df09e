/*
 * Innermost exist body of the chain UniteInputPT, ExistCall, ExistPlaceholder, ExistPh1, built for
 * each pair of n1 and ph1. It multiplies a heap and input factor by a sum: the If/Else choice, or
 * a negated guard narrowed by possibleValues(c2).
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.DFAConstants
import com.intellij.rml.dfa.api.rml.input.B
import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.F
import com.intellij.rml.dfa.api.rml.input.K
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.N
import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ConstValue
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput
import com.jetbrains.cidr.lang.dfa.input.GlobalInputGlobal
import kotlin.reflect.full.createInstance

internal class ExistPh1(
  private val builder: ExpressionBuilder,
  private val m: M,
  private val f: F,
  private val ph2: C,
  private val s: S,
  private val k: K,
  private val c1: C,
  private val o: O,
  private val c2: C
) :
  (N, C) -> RmlRelationExpression {
  override fun invoke(n1: N, ph1: C): RmlRelationExpression = with(builder) {
    // ph1 links inputHeapPT to placeholderValue, and n1 links placeholderValue to inputPT, so the
    // three factors agree on the same quantified values.
    val expression =
      inputHeapPT(m, ph1, f, ph2) *
        GlobalInputGlobal.placeholderValue(n1, ph1) *
        inputPT(s, k, m, n1, c1)

    // When inputValueUnknown holds for m, o and ph1, the closure over c2 is used; otherwise
    // ElseBranch supplies incomingHeapPTCumulative.
    val expression2 =
      If(
        inputValueUnknown(m, o, ph1),
        CallsAnalysisUpdateClosure2x2x2x1x1x1x1x1(c2)
      ).Else(ElseBranch(s, k, c1, f, c2))

    // Negated conditions on c1 and f; some appears in both the recordInstance and placeholderValue
    // terms.
    val expression3 =
      !recordInstance(c1, some) *
        !GlobalInputGlobal.placeholderValue(some, c1) *
        !GlobalInputGlobal.memoryDeletedField(f) *
        !GlobalInputGlobal.arrayLengthField(f)

    expression * (
      expression2 +
        expression3 *
        !GlobalInput.localReference(
          c1,
          // block argument holding the constant false value
          B::class.createInstance().also { it.argument = ConstValue(DFAConstants.falseValue) }
        ) *
        possibleValues(c2)
      )
  }
}
