/*
 * Builds one relation expression over a statement s, two C values c1 and c2 and a field f, for use
 * as a function object. It takes its relations from the builder passed in and from one
 * FieldsAnalysis instance. The result is a chain of factors joined with *, nearly all negated with
 * !, each ruling out one case at s: a call, a store, an unresolved transitive call, an
 * uncontrolled field statement, a store through a must-pointed value, or an allocation. Several of
 * these cases pair c2 with notInitializedConstant.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.DFAConstants
import com.intellij.rml.dfa.api.rml.input.B
import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.F
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.Any
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ConstValue
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput
import com.jetbrains.cidr.lang.dfa.input.GlobalInputGlobal
import kotlin.reflect.full.createInstance

/**
 * The constructor keeps fieldsAnalysis only for the RecordHasField relation on c1 and f.
 */
internal class FieldsAnalysisInitFiltersClosure2x2(
  private val fieldsAnalysis: FieldsAnalysis
) : (ExpressionBuilder, S, C, F, C) -> RmlRelationExpression {
  override fun invoke(builder: ExpressionBuilder, s: S, c1: C, f: F, c2: C): RmlRelationExpression = with(builder) {
    // A call at s with some m, o and ph is excluded when a must-points, may-points or
    // function-result branch holds and every value in the nested forAll passes
    // FieldsAnalysisInitFiltersClosure2x2x1x1, which is given this builder, m, ph and f.
    val expression = !exist { m: M, o: O, ph: C ->
      callExpression(s, m, o) * (inputMustPointsTo(m, o, ph, c1) * Any(c2) + inputMayPointsTo(m, o, ph, c1) * GlobalInputGlobal.notInitializedConstant(c2) +
                                 functionResultPT(m, some, c1) * GlobalInputGlobal.memoryDeletedField(f)) *
      forAll(FieldsAnalysisInitFiltersClosure2x2x1x1(this, m, ph, f))
    } *
    !exist { v: V -> store(s, v, f) * (varMustPointsToOrNull(v, c1) * Any(c2) + varMayPointsTo(v, c1) * GlobalInputGlobal.notInitializedConstant(c2)) }
    // Every factor after expression is negated, so each one adds a further case that the result
    // rules out.
    expression *
    // B holds the constant "false"
    !(unresolvedCallTransitive(s, B::class.createInstance().also { it.argument = ConstValue(DFAConstants.falseValue) }) *
      invalidatedRecords(c1) * fieldsAnalysis.RecordHasField(c1, f) * GlobalInputGlobal.notInitializedConstant(c2)) *
    !(uncontrolledFieldStmt(s, some, f) * GlobalInputGlobal.notInitializedConstant(c2)) *
    !exist { v: V, f2: F, c: C -> store(s, v, f2) * varMustPointsTo(v, c) * currentInputHeapPT(c, f2, c1) * Any(f, c2) } *
    // Exclude fields deleted from memory allocated at this statement
    !(GlobalInput.memoryAllocation(s, c1, some) * GlobalInputGlobal.memoryDeletedField(f) * Any(c2))
  }
}
