/*
 * Reads the wall clock at start and stores the elapsed milliseconds at finish. Without a prior
 * start, the stored value is the clock reading itself.
 */
package com.intellij.rml.dfa.summaries

/** How long the evaluation took (TOTAL_TIME). */
class DfaSummaryTimeMeasurement : DfaSummaryMeasurement<DfaSingleMeasurementResult.Numeric.ExecutionDuration>() {
  private var start = 0L

  override fun evaluationStarted() {
    start = System.currentTimeMillis()
  }

  override fun evaluationFinished(status: SummaryEvaluationStatus) {
    metrics["TOTAL_TIME"] = DfaSingleMeasurementResult.Numeric.ExecutionDuration(System.currentTimeMillis() - start)
  }
}
