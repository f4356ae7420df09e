package com.intellij.rml.dfa.summaries

import com.intellij.rml.dfa.RMLInstancesProvider
import com.intellij.rml.dfa.atttributes.Attribute

/**
 * The most memory the BDDs of the functions evaluated at once may take together (PEAK_SUM_LOCAL_MEM): the [parallelism]
 * largest peaks of the functions.
 */
class DfaSummaryMemoryMeasurement(private val parallelism: Int) : DfaSummaryMeasurement<DfaSingleMeasurementResult.Numeric.MemoryConsumption>() {
  /**
   * Concurrent queue, since peaks arrive from several pool threads.
   */
  private val peaks = java.util.concurrent.ConcurrentLinkedQueue<Long>()

  override fun evaluationStarted() = peaks.clear()

  override fun functionEvaluated(function: Attribute, provider: RMLInstancesProvider, timeMs: Long) {
    peaks.add(provider.bddMemoryPeak)
  }

  override fun evaluationFinished(status: SummaryEvaluationStatus) {
    // Example: peaks 5, 3, 9 and 1 with parallelism 2 give 9 + 5 = 14; no peaks give 0.
    metrics["PEAK_SUM_LOCAL_MEM"] = DfaSingleMeasurementResult.Numeric.MemoryConsumption(peaks.sortedDescending().take(parallelism).sum())
  }
}
