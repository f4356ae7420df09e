/*
 * Adds each evaluated function's BDD operation count to a counter that is reset at start, and
 * stores the total as BDD_OP_COUNT at finish. The counter is atomic because functions are reported
 * from several threads.
 */
package com.intellij.rml.dfa.summaries

import com.intellij.rml.dfa.RMLInstancesProvider
import com.intellij.rml.dfa.atttributes.Attribute
import java.util.concurrent.atomic.AtomicLong

/** The BDD operations of the evaluation (BDD_OP_COUNT). */
class DfaSummaryBddOpCountMeasurement : DfaSummaryMeasurement<DfaSingleMeasurementResult.Numeric>() {
  private val count = AtomicLong()

  override fun evaluationStarted() = count.set(0)

  override fun functionEvaluated(function: Attribute, provider: RMLInstancesProvider, timeMs: Long) {
    count.addAndGet(provider.bddOperationsCount)
  }

  override fun evaluationFinished(status: SummaryEvaluationStatus) {
    metrics["BDD_OP_COUNT"] = DfaSingleMeasurementResult.Numeric(count.get())
  }
}
