package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.F
import com.intellij.rml.dfa.api.rml.input.K
import com.intellij.rml.dfa.api.rml.input.R
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.api.rml.input.T
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.Any
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput
import com.jetbrains.cidr.lang.dfa.input.GlobalInputGlobal

/**
 * The constructor fixes s, c1, f, c2 and k for each instance. Each invoke call varies only r1 and
 * r2.
 */
class FieldsAnalysisUpdateClosure2x2x1(private val unite: ExpressionBuilder, private val s: S, private val c1: C, private val f: F, private val c2: C, private val k: K) : (R, R) -> RmlRelationExpression {
  override operator fun invoke(r1: R, r2: R): RmlRelationExpression {
    return with(unite) {
      // r1 must come from a new record instance created at s for c1, and must reach r2 through
      // subtypeTC. r2 must have field f of some type t. t passes if it is a pointer or reference
      // type, or if recordType(t, some) does not hold. k appears only in Any(k), so no other
      // relation here constrains it.
      GlobalInput.newRecordInstanceCreation(s, c1, r1) * subtypeTC(r1, r2) *
        exist { t: T ->
          GlobalInputGlobal.field(f, r2, t) *
            (GlobalInputGlobal.pointerType(t) + GlobalInputGlobal.referenceType(t) + !GlobalInputGlobal.recordType(t, some))
        } *
        // a non-initialized field only counts when the value is not the temporary-object reference constant
        (GlobalInputGlobal.fieldInitializer(f, c2) + GlobalInputGlobal.nonInitializedField(f) * !(c2 equals const<C>("\$localRefToTempObj"))) *
        Any(k)
    }
  }

}
