/*
 * Builds a relation between a field f and a value c, for private fields whose class r does not
 * satisfy classWithOutsideFunctions, listing the values such a field can hold.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.F
import com.intellij.rml.dfa.api.rml.input.R
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput
import com.jetbrains.cidr.lang.dfa.input.GlobalInputGlobal

internal object CppVarLeakAnalysisProgramClosure2x10 : (ExpressionBuilder, F, C) -> RmlRelationExpression {
  override fun invoke(expressionBuilder: ExpressionBuilder, f: F, c: C): RmlRelationExpression {
    return with(expressionBuilder) {
      // The `some` arguments leave those positions unconstrained. c is accepted if it is the
      // field's initializer or a constant stored into f, or if f is not initialized. If f receives
      // a store from a variable, an expression or an uncontrolled statement, the store pins down
      // no single value, so c then ranges over possibleValues.
      GlobalInputGlobal.privateField(f) * exist { r: R ->
        GlobalInputGlobal.field(f, r, some) * !GlobalInputGlobal.classWithOutsideFunctions(r)
      } * (
          GlobalInputGlobal.fieldInitializer(f, c)
              + GlobalInput.storeConst(some, some, f, c)
              + GlobalInputGlobal.nonInitializedField(f)
              + (GlobalInput.storeVar(some, some, f, some) + GlobalInput.storeExpr(some, some, f) + uncontrolledFieldStmt(some, some, f)) * possibleValues(
            c
          )
        )
    }
  }
}
