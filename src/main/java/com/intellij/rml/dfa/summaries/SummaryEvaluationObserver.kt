package com.intellij.rml.dfa.summaries

import com.intellij.rml.dfa.RMLInstancesProvider
import com.intellij.rml.dfa.atttributes.Attribute

/** Told what an evaluation does: its start, each function evaluated (with its provider and time) and how it ended. */
interface SummaryEvaluationObserver {
  fun evaluationStarted() {}

  /**
   * Called once per function some pass finished, possibly from several threads at once; timeMs
   * covers that pass only.
   */
  fun functionEvaluated(function: Attribute, provider: RMLInstancesProvider, timeMs: Long) {}

  fun evaluationFinished(status: SummaryEvaluationStatus) {}
}

/** Observes nothing. */
object SummaryEvaluationDummyObserver : SummaryEvaluationObserver
