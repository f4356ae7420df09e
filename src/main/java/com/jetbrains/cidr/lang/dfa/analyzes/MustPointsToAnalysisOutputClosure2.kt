/*
 * Declares the relations published by the must-points-to analysis: variable, field and input must
 * and may points-to, unknown-value flags, invalidated records and the two heap markers.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.scripts.rml.dsl.lang.DeclarationBuilder

internal object MustPointsToAnalysisOutputClosure2 : (DeclarationBuilder) -> Unit {
  override fun invoke(declaration: DeclarationBuilder) {
    with(declaration) {
      +varMustPointsTo
      +varMustPointsToOrNull
      +fieldMustPointsTo
      +inputMustPointsTo
      +varMayPointsTo
      +fieldMayPointsTo
      +inputMayPointsTo
      +varValueUnknown

      +inputValueUnknown
      +invalidatedRecords

      +heapPTStart
      +currentInputHeapPT
    }
  }
}
