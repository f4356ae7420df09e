/*
 * Stores the final status when the evaluation finishes and ignores every other callback.
 */
package com.intellij.rml.dfa.summaries

/** How the evaluation ended (STATUS). */
class DfaSummaryEvaluationStatusMeasurement : DfaSummaryMeasurement<DfaSingleMeasurementResult.Status>() {
  override fun evaluationFinished(status: SummaryEvaluationStatus) {
    metrics["STATUS"] = DfaSingleMeasurementResult.Status(status)
  }
}
