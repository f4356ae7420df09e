/*
 * Supplies the body of the incrementalize loop for the must-points-to analysis as a function of an
 * IncrementalizeBuilder. Inside one loop block it registers twenty rules in source order, each
 * pairing a target relation with a numbered closure that builds that target's contribution:
 * seventeen use unite and three use assign. Closures that read the analysis get the same analysis
 * instance, while the rest are shared singleton objects.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.scripts.rml.dsl.lang.IncrementalizeBuilder

internal class MustPointsToAnalysisIterateClosure2x1(private val analysis: MustPointsToAnalysis) : (IncrementalizeBuilder) -> Unit {
  override fun invoke(incrementalize: IncrementalizeBuilder) {
    // Targets written without the analysis prefix (varMayPointsTo, fieldMayPointsTo,
    // inputMayPointsTo, currentInputHeapPT) are names resolved inside this builder scope.
    incrementalize.loop {
      unite(varMayPointsTo, MustPointsToAnalysisIterateClosure2x1x1x1(analysis))
      unite(fieldMayPointsTo, MustPointsToAnalysisIterateClosure2x1x1x2)
      unite(fieldMayPointsTo, MustPointsToAnalysisIterateClosure2x1x1x3)
      unite(fieldMayPointsTo, MustPointsToAnalysisIterateClosure2x1x1x4)
      unite(inputMayPointsTo, MustPointsToAnalysisIterateClosure2x1x1x5)
      unite(inputMayPointsTo, MustPointsToAnalysisIterateClosure2x1x1x6)
      unite(analysis.SubstitutePlaceholdersInsensitive, MustPointsToAnalysisIterateClosure2x1x1x7)
      unite(fieldMayPointsTo, MustPointsToAnalysisIterateClosure2x1x1x8(analysis))
      unite(varMayPointsTo, MustPointsToAnalysisIterateClosure2x1x1x9(analysis))
      unite(varMayPointsTo, MustPointsToAnalysisIterateClosure2x1x1x10(analysis))
      // NewInputHeapAccess is the target of two assign rules, this one and the closure registered
      // later with the analysis.
      assign(analysis.NewInputHeapAccess, MustPointsToAnalysisIterateClosure2x1x1x11)
      unite(analysis.RecursivePlaceholders, MustPointsToAnalysisIterateClosure2x1x1x12(analysis))
      unite(fieldMayPointsTo, MustPointsToAnalysisIterateClosure2x1x1x13(analysis))
      assign(analysis.NewInputHeapAccess, MustPointsToAnalysisIterateClosure2x1x1x14(analysis))
      assign(analysis.NewInputHeap, MustPointsToAnalysisIterateClosure2x1x1x15(analysis))
      unite(analysis.OverflownHeapPT, MustPointsToAnalysisIterateClosure2x1x1x16(analysis))
      unite(fieldMayPointsTo, MustPointsToAnalysisIterateClosure2x1x1x17(analysis))
      unite(analysis.InputHeapAccess, MustPointsToAnalysisIterateClosure2x1x1x18(analysis))
      unite(currentInputHeapPT, MustPointsToAnalysisIterateClosure2x1x1x19(analysis))
      unite(analysis.CurPlaceholders, MustPointsToAnalysisIterateClosure2x1x1x20(analysis))
    }
  }
}
