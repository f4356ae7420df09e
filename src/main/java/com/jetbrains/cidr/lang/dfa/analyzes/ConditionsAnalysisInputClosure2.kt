/*
 * Registers the inputs of a conditions analysis declaration by adding each relation to a
 * DeclarationBuilder through unary plus inside apply.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.analyses.comparisonBool
import com.intellij.rml.dfa.api.rml.analyses.subsetComparison
import com.intellij.rml.dfa.scripts.rml.dsl.lang.DeclarationBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput
import com.jetbrains.cidr.lang.dfa.input.GlobalInputGlobal

internal object ConditionsAnalysisInputClosure2 : (DeclarationBuilder) -> Unit {
  override fun invoke(b: DeclarationBuilder) {
    // Entries mix relations from GlobalInput, GlobalInputGlobal, the imported analyses and
    // unqualified names; apply returns the builder, but invoke discards it and returns Unit.
    b.apply {
      +GlobalInput.assignmentFromCondition
      +GlobalInput.stringLiteral
      +GlobalInputGlobal.boolToInt
      +subsetComparison
      +GlobalInputGlobal.aliasingContext
      +mutatedDependentVar
      +comparisonBool
      +curDependentVar
      +varValueUnknown
      +GlobalInputGlobal.unsignedIntType
      +GlobalInput.localVar
    }
  }
}
