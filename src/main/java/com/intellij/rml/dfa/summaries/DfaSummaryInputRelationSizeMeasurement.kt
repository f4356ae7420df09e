/*
 * Sums, over the evaluated functions, how many tuples each provider holds for the named relation.
 * The counter is atomic and reset at start. Two functions with 3 and 4 tuples store 7 at finish.
 */
package com.intellij.rml.dfa.summaries

import com.intellij.rml.dfa.RMLInstancesProvider
import com.intellij.rml.dfa.atttributes.Attribute
import java.util.concurrent.atomic.AtomicInteger

/** How many tuples of the input relation [relationName] the functions had (COUNT). */
class DfaSummaryInputRelationSizeMeasurement(private val relationName: String) : DfaSummaryMeasurement<DfaSingleMeasurementResult.Numeric>() {
  private val count = AtomicInteger()

  override fun evaluationStarted() = count.set(0)

  override fun functionEvaluated(function: Attribute, provider: RMLInstancesProvider, timeMs: Long) {
    count.addAndGet(provider.relationsRepository.getTuples(relationName).size)
  }

  override fun evaluationFinished(status: SummaryEvaluationStatus) {
    metrics["COUNT"] = DfaSingleMeasurementResult.Numeric(count.get())
  }
}
