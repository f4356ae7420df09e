/*
 * A measurement yields either an end status or a number. Memory in bytes and duration in
 * milliseconds are numbers that carry their unit.
 */
package com.intellij.rml.dfa.summaries

/** A value an evaluation's measurement gives. */
sealed class DfaSingleMeasurementResult {
  class Status(val value: SummaryEvaluationStatus) : DfaSingleMeasurementResult()

  open class Numeric(val value: Number) : DfaSingleMeasurementResult() {
    class MemoryConsumption(val bytes: Long) : Numeric(bytes)

    class ExecutionDuration(val millis: Long) : Numeric(millis)
  }
}
