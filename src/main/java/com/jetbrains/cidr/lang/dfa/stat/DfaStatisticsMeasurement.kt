/*
 * Groups six DFA summary measurements under one combiner so they run together, and offers typed
 * getters that read single metrics from each measurement's metrics map by string key. The
 * secondary constructor builds the default set and gives parallelism only to the memory
 * measurement. Each getter casts the value it finds, so a missing key gives null, while a value of
 * another type throws ClassCastException.
 */
package com.jetbrains.cidr.lang.dfa.stat

import com.intellij.rml.dfa.summaries.DfaSingleMeasurementResult.Numeric
import com.intellij.rml.dfa.summaries.DfaSingleMeasurementResult.Status
import com.intellij.rml.dfa.summaries.DfaSummaryBddOpCountMeasurement
import com.intellij.rml.dfa.summaries.DfaSummaryDomainSizeMeasurement
import com.intellij.rml.dfa.summaries.DfaSummaryEvaluationStatusMeasurement
import com.intellij.rml.dfa.summaries.DfaSummaryInputRelationSizeMeasurement
import com.intellij.rml.dfa.summaries.DfaSummaryMeasurementCombiner
import com.intellij.rml.dfa.summaries.DfaSummaryMemoryMeasurement
import com.intellij.rml.dfa.summaries.DfaSummaryTimeMeasurement

/**
 * Each measurement is kept as a private field and also passed to the superclass list, so the
 * getters read the same instances the combiner was given.
 */
class DfaStatisticsMeasurement(
  private val statusMeasurement: DfaSummaryEvaluationStatusMeasurement,
  private val memoryMeasurement: DfaSummaryMemoryMeasurement,
  private val timeMeasurement: DfaSummaryTimeMeasurement,
  private val bddOpMeasurement: DfaSummaryBddOpCountMeasurement,
  private val domainSizeMeasurement: DfaSummaryDomainSizeMeasurement,
  private val hasErrorsMeasurement: DfaSummaryInputRelationSizeMeasurement
) : DfaSummaryMeasurementCombiner(listOf(statusMeasurement, memoryMeasurement, timeMeasurement, bddOpMeasurement, domainSizeMeasurement, hasErrorsMeasurement)) {

  /**
   * The input relation measurement is named "HasErrors"; errorsCount later reads its "COUNT"
   * metric.
   */
  constructor(parallelism: Int) :
    this(
      DfaSummaryEvaluationStatusMeasurement(),
      DfaSummaryMemoryMeasurement(parallelism),
      DfaSummaryTimeMeasurement(),
      DfaSummaryBddOpCountMeasurement(),
      DfaSummaryDomainSizeMeasurement(),
      DfaSummaryInputRelationSizeMeasurement("HasErrors")
    )

  /**
   * Getters look up the map on every access, so each result reflects the measurement's state at
   * call time.
   */
  val status: Status?
    get() = statusMeasurement.metrics["STATUS"] as Status?

  val memoryPeak: Numeric.MemoryConsumption?
    get() = memoryMeasurement.metrics["PEAK_SUM_LOCAL_MEM"] as Numeric.MemoryConsumption?

  val totalTime: Numeric.ExecutionDuration?
    get() = timeMeasurement.metrics["TOTAL_TIME"] as Numeric.ExecutionDuration?

  val bddOps: Numeric?
    get() = bddOpMeasurement.metrics["BDD_OP_COUNT"] as Numeric?

  val domainSizes: Map<String, Numeric>
    get() = domainSizeMeasurement.metrics

  val errorsCount: Numeric?
    get() = hasErrorsMeasurement.metrics["COUNT"] as Numeric?
}
