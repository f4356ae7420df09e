/*
 * Defines a counter-style usage collector in the "cidr.dfa" event log group that reports one
 * "dfa.finished" event for each aggregated analysis result passed to it. The companion object
 * creates the event fields, registers them all on a single vararg event and keeps that event, and
 * log fills every field from a DfaRunAggregationStatistics before emitting. A field can only be
 * sent with this event if it was registered there, so a new metric needs both a registration entry
 * and a value in log.
 */
package com.jetbrains.cidr.lang.dfa.stat

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.BooleanEventField
import com.intellij.internal.statistic.eventLog.events.EnumEventField
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.eventLog.events.IntEventField
import com.intellij.internal.statistic.eventLog.events.LongEventField
import com.intellij.internal.statistic.eventLog.events.PrimitiveEventField
import com.intellij.internal.statistic.eventLog.events.RoundedIntEventField
import com.intellij.internal.statistic.eventLog.events.VarargEventId
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector
import com.jetbrains.cidr.lang.dfa.DfaStatus

class DfaStatisticsCollector : CounterUsagesCollector() {
  /**
   * Returns the shared group object, which ties the event registered in the companion object to
   * this collector.
   */
  override fun getGroup(): EventLogGroup = GROUP

  companion object {
    /**
     * The second argument is the group's scheme version, which the IntelliJ statistics API expects
     * to be raised whenever the recorded fields change.
     */
    private val GROUP = EventLogGroup("cidr.dfa", 2)

    /**
     * Uses the library's anonymized path field, so the raw file path is not sent as is; the
     * String? type lets a missing path be logged.
     */
    private val FILE_PATH: PrimitiveEventField<String?>
        = EventFields.AnonymizedPath

    /**
     * Records the name of the DfaStatus constant.
     */
    private val STATUS_FIELD: EnumEventField<DfaStatus>
        = EventFields.Enum("status", DfaStatus::class.java)

    private val FILE_HAS_ERRORS_FIELD: BooleanEventField
        = EventFields.Boolean("has_errors")

    private val RECORD_COUNT_FIELD: IntEventField
        = EventFields.Int("record_count")

    private val DURATION_MEAN_FIELD: LongEventField
        = EventFields.Long("time_mean_ms")

    private val DURATION_MAX_FIELD: LongEventField
        = EventFields.Long("time_max_ms")

    private val DURATION_95P_FIELD: LongEventField
        = EventFields.Long("time_95p_ms")

    private val MEMORY_MEAN_FIELD: LongEventField
        = EventFields.Long("memory_mean_byte")

    private val MEMORY_MAX_FIELD: LongEventField
        = EventFields.Long("memory_max_byte")

    /**
     * The string key is what gets recorded, so editing it, including its capital "P", changes the
     * event schema.
     */
    private val MEMORY_95P_FIELD: LongEventField
        = EventFields.Long("memory_95P_byte")

    private val BDD_OP_COUNT_MEAN_FIELD: LongEventField
        = EventFields.Long("bdd_op_count_mean")

    /**
     * The library rounds this value before it is recorded, so the exact mean line count is not
     * kept.
     */
    private val FILE_LINES_COUNT_MEAN_FIELD: RoundedIntEventField
        = EventFields.RoundedInt("file_lines_count_mean")

    /**
     * This and the next four fields record the Int means that log takes from domSSizeMean through
     * domISizeMean.
     */
    private val DOMAIN_S_SIZE_MEAN_FIELD: IntEventField
        = EventFields.Int("domain_s")

    private val DOMAIN_V_SIZE_MEAN_FIELD: IntEventField
        = EventFields.Int("domain_v")

    private val DOMAIN_C_SIZE_MEAN_FIELD: IntEventField
        = EventFields.Int("domain_c")

    private val DOMAIN_M_SIZE_MEAN_FIELD: IntEventField
        = EventFields.Int("domain_m")

    private val DOMAIN_I_SIZE_MEAN_FIELD: IntEventField
        = EventFields.Int("domain_i")

    @JvmStatic
    val DFA_FINISHED_EVENT: VarargEventId = GROUP.registerVarargEvent(
      "dfa.finished",
        FILE_PATH,
        STATUS_FIELD,
        FILE_HAS_ERRORS_FIELD,
        RECORD_COUNT_FIELD,
        DURATION_MEAN_FIELD,
        DURATION_MAX_FIELD,
        DURATION_95P_FIELD,
        MEMORY_MEAN_FIELD,
        MEMORY_MAX_FIELD,
        MEMORY_95P_FIELD,
        BDD_OP_COUNT_MEAN_FIELD,
        FILE_LINES_COUNT_MEAN_FIELD,
        DOMAIN_S_SIZE_MEAN_FIELD,
        DOMAIN_V_SIZE_MEAN_FIELD,
        DOMAIN_C_SIZE_MEAN_FIELD,
        DOMAIN_M_SIZE_MEAN_FIELD,
        DOMAIN_I_SIZE_MEAN_FIELD
    )

    /**
     * Pairs each field with its value from stat and sends them as one event per call; means,
     * maxima and 95th percentiles arrive already computed, so nothing is aggregated here.
     */
    fun log(stat: DfaRunAggregationStatistics) {
      DFA_FINISHED_EVENT.log(listOf(
        FILE_PATH.with(stat.filePath),
        STATUS_FIELD.with(stat.status),
        FILE_HAS_ERRORS_FIELD.with(stat.fileHasErrors),
        RECORD_COUNT_FIELD.with(stat.recordCount),
        DURATION_MEAN_FIELD.with(stat.durationMeanMs),
        DURATION_MAX_FIELD.with(stat.durationMaxMs),
        DURATION_95P_FIELD.with(stat.duration95PMs),
        MEMORY_MEAN_FIELD.with(stat.memoryMeanByte),
        MEMORY_MAX_FIELD.with(stat.memoryMaxByte),
        MEMORY_95P_FIELD.with(stat.memory95PByte),
        BDD_OP_COUNT_MEAN_FIELD.with(stat.bddOpCountMean),
        FILE_LINES_COUNT_MEAN_FIELD.with(stat.fileLinesCountMean),
        DOMAIN_S_SIZE_MEAN_FIELD.with(stat.domSSizeMean),
        DOMAIN_V_SIZE_MEAN_FIELD.with(stat.domVSizeMean),
        DOMAIN_C_SIZE_MEAN_FIELD.with(stat.domCSizeMean),
        DOMAIN_M_SIZE_MEAN_FIELD.with(stat.domMSizeMean),
        DOMAIN_I_SIZE_MEAN_FIELD.with(stat.domISizeMean)
      ))
    }
  }
}
