package com.intellij.rml.dfa.summaries

/** Measures an evaluation: its [metrics] by name once it is done. */
abstract class DfaSummaryMeasurement<T : DfaSingleMeasurementResult> : SummaryEvaluationObserver {
  /**
   * Concurrent, as observers are called from the evaluator's pool threads.
   */
  val metrics: MutableMap<String, T> = java.util.concurrent.ConcurrentHashMap()
}
