package com.intellij.rml.dfa.summaries

/** How an evaluation ended, from the best to the worst. */
enum class SummaryEvaluationStatus {
  SUCCESS,
  TIME_LIMIT,
  MEMORY_LIMIT,
  /**
   * The evaluator throws on this status instead of returning null.
   */
  FAILED
}
