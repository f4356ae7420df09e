/*
 * Passes each callback to every observer in list order, so several measurements can watch one
 * evaluation. An exception from one observer stops the later ones from getting that callback.
 */
package com.intellij.rml.dfa.summaries

import com.intellij.rml.dfa.RMLInstancesProvider
import com.intellij.rml.dfa.atttributes.Attribute

/** Observes an evaluation through each of [observers]. */
open class DfaSummaryMeasurementCombiner(private val observers: List<SummaryEvaluationObserver>) : SummaryEvaluationObserver {
  override fun evaluationStarted() = observers.forEach { it.evaluationStarted() }

  override fun functionEvaluated(function: Attribute, provider: RMLInstancesProvider, timeMs: Long) =
    observers.forEach { it.functionEvaluated(function, provider, timeMs) }

  override fun evaluationFinished(status: SummaryEvaluationStatus) = observers.forEach { it.evaluationFinished(status) }
}
