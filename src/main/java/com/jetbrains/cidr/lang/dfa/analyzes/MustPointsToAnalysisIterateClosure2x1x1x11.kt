package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.F
import com.intellij.rml.dfa.api.rml.input.InputRelations
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput
import com.jetbrains.cidr.lang.dfa.input.GlobalInputGlobal

/**
 * - `c` is the value of some placeholder
 * - either some variable `v` may point to `c` and
 *    - a load from that variable happens
 *    - or a store operation targets `v`
 *    - or `v` is used as an array together with the array length field
 *    - or the containing object with `v` was copied
 *    - or a read is performed from a record-like structure with containing value being `v`
 *    - or `v` is dereferenced or released and `f` is the deleted memory field
 * - or `c` is passed to a method call whose input heap contains `f`
 * - `f [some]` is not const
 * - `c, f` are not already in the current input heap points-to
 */
internal object MustPointsToAnalysisIterateClosure2x1x1x11 : (ExpressionBuilder, S, C, F) -> RmlRelationExpression {
  /**
   * Kotlin gives * precedence over +, so the length field limits only the arrayVar branch,
   * memoryDeletedField limits both dereference and release, and varMayPointsTo limits the whole
   * variable union. The outer parentheses apply the placeholder, const and already-present filters
   * to both the variable and the call branch.
   */
  override fun invoke(builder: ExpressionBuilder, s: S, c: C, f: F): RmlRelationExpression =
    with(builder) {
      // The negated terms make the rule non-monotone, so it is evaluated in full rather than from
      // semi-naive deltas.
      disableSemiNaive {
        (exist { v: V ->
          (GlobalInput.load(s, some, v, f) + // a load from the variable happens
           store(s, v, f) + // the variable is a target of a store
           GlobalInput.arrayVar(s, v, some) * GlobalInputGlobal.arrayLengthField(f) + // the variable is used as an array
           copyFields(s, some, f, v) + // containing object with the variable was copied somewhere
           GlobalInput.fieldRead(s, v, f, some) + // the variable is used as a container variable of the value being read
           (InputRelations.varDereference(s, v, some) + // the variable is dereferenced
            GlobalInput.memoryRelease(s, v, some)) * // ... or its memory is released
           GlobalInputGlobal.memoryDeletedField(f)) *
          varMayPointsTo(v, c)
        } +
          // Or the constant is passed to a tracked method call
          exist { m: M, ph1: C, o: O ->
            callExpression(s, m, o) *
            inputMayPointsTo(m, o, ph1, c) *
            inputHeapPT(m, ph1, f, some)
          }) *
        GlobalInputGlobal.placeholderValue(some, c) *
        not(constFieldValue(f, some)) * // Target field is not const
        not(currentInputHeapPT(c, f, some)) // let us not store anything already in PTs
      }
    }
}
