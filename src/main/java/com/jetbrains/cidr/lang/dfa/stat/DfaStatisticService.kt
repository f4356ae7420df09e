/*
 * Accumulates statistics of dataflow analysis runs for each file and reports aggregated figures
 * when the file is flushed. The public recordRunInfo launches a coroutine that turns a measurement
 * into plain numbers and drops it if any required value is missing. It then adds the numbers to an
 * aggregator keyed by the error flag and status, inside a map stored as user data on the file.
 * flushStatistics detaches that map under the same lock and logs one record per non-empty bucket,
 * with means, maxima and 95th percentiles.
 */
package com.jetbrains.cidr.lang.dfa.stat

import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.util.Key
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.rml.dfa.summaries.SummaryEvaluationStatus
import com.jetbrains.cidr.lang.dfa.DfaStatus
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlin.math.roundToInt
import kotlin.math.roundToLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

@Service
class DfaStatisticService(private val cs: CoroutineScope) {
  companion object {
    /**
     * Per-file map holding one aggregator for each combination of error flag and status.
     */
    private val KEY: Key<ConcurrentHashMap<Pair<Boolean, DfaStatus>, DfaRunInfoAggregator>> = Key.create("DFA_RUNS_INFO")
    private val LOG: Logger = logger<DfaStatisticService>()

    @JvmStatic
    fun getInstance(): DfaStatisticService = service<DfaStatisticService>()
  }

  /**
   * Serializes get-or-create against take-and-clear, so a run cannot be added to a map that a
   * concurrent flush has already detached.
   */
  private val lock = ReentrantLock()

  private fun recordRunInfo(
    file: VirtualFile,
    status: DfaStatus,
    durationInMs: Long,
    bddOpCount: Long,
    memoryUsageInByte: Long,
    hasErrors: Boolean,
    domainSize_S: Int,
    domainSize_V: Int,
    domainSize_C: Int,
    domainSize_M: Int,
    domainSize_I: Int
  ) {
    // The line count is read under a read action before the lock is taken; a file with no document
    // counts as 0 lines.
    val fileLineCount = ReadAction.compute<Int, Throwable> {
      FileDocumentManager.getInstance().getDocument(file)?.lineCount ?: 0
    }

    lock.withLock {
      getOrCreateStatistics(file)
        .let { getAggregator(it, hasErrors, status) }
        .addRunInfo(durationInMs, bddOpCount, memoryUsageInByte, fileLineCount.toLong(), domainSize_S.toLong(), domainSize_V.toLong(),
                    domainSize_C.toLong(), domainSize_M.toLong(), domainSize_I.toLong())
    }

    DfaStatisticService.LOG.debug(
      "Collect statistics for ${file.name}: $status, hasErrors=$hasErrors, " +
      "$durationInMs ms, $memoryUsageInByte byte, $bddOpCount ops, $fileLineCount loc, " +
      "S=$domainSize_S, V=$domainSize_V, C=$domainSize_C, M=$domainSize_M, I=$domainSize_I")
  }

  /**
   * Work runs asynchronously in the service's scope; the returned Job lets callers wait for it or
   * cancel it.
   */
  fun recordRunInfo(file: VirtualFile, statistics: DfaStatisticsMeasurement): Job = cs.launch {
    fun getDomainSize(domain: String): Int? {
      val numeric = statistics.domainSizes[domain]
      return numeric?.value?.toInt()
    }

    // Measurements lacking any required value are skipped
    val status = statistics.status?.value?.let { convert(it) } ?: return@launch
    val durationInMs = statistics.totalTime?.millis ?: return@launch
    val memoryUsageInByte = statistics.memoryPeak?.bytes ?: return@launch
    val bddOpCount = statistics.bddOps?.value?.toLong() ?: return@launch
    // If errorsCount is missing, null != 0 is true, so the run is counted as having errors; only
    // an explicit count of 0 yields false.
    val hasErrors = statistics.errorsCount?.value != 0
    // Each of the five domain sizes is required; for example, a measurement without DOMAIN_M_SIZE
    // is discarded entirely.
    val domainSize_S = getDomainSize("DOMAIN_S_SIZE") ?: return@launch
    val domainSize_V = getDomainSize("DOMAIN_V_SIZE") ?: return@launch
    val domainSize_C = getDomainSize("DOMAIN_C_SIZE") ?: return@launch
    val domainSize_M = getDomainSize("DOMAIN_M_SIZE") ?: return@launch
    val domainSize_I = getDomainSize("DOMAIN_I_SIZE") ?: return@launch

    recordRunInfo(file, status, durationInMs, bddOpCount, memoryUsageInByte, hasErrors, domainSize_S, domainSize_V, domainSize_C, domainSize_M, domainSize_I)
  }

  private fun convert(evaluationStatus: SummaryEvaluationStatus) = when (evaluationStatus) {
    SummaryEvaluationStatus.SUCCESS -> DfaStatus.SUCCESS
    SummaryEvaluationStatus.TIME_LIMIT -> DfaStatus.TIME_LIMIT
    SummaryEvaluationStatus.MEMORY_LIMIT -> DfaStatus.MEMORY_OVERFLOW
    SummaryEvaluationStatus.FAILED -> DfaStatus.FAILED
  }

  fun flushStatistics(file: VirtualFile): Job = cs.launch {
    // Takes the map and removes it from the file in one locked step, so later runs start a fresh
    // map; with nothing recorded since the last flush, nothing is logged.
    val statMap = lock.withLock {
      val statMap = getStatistics(file)
      if (statMap == null)
        return@launch

      clearStatistics(file)
      statMap
    }

    // Walks every pair of error flag and status; getAggregator creates empty aggregators in the
    // detached map for unseen pairs, and these are skipped because their record count is 0.
    for (hasErrors in listOf(false, true)) {
      for (status in DfaStatus.values()) {
        val aggregator = getAggregator(statMap, hasErrors, status)
        if (aggregator.getRecordCount() == 0)
          continue

        val durationInMs = aggregator.durationInMsRecorder.intervalHistogram
        val memoryUsageInByte = aggregator.memoryUsageInByteRecorder.intervalHistogram

        DfaStatisticsCollector.log(DfaRunAggregationStatistics(
          filePath = file.path,
          status, hasErrors,
          recordCount = aggregator.getRecordCount(),
          durationMeanMs = durationInMs.mean.roundToLong(),
          durationMaxMs = durationInMs.maxValue,
          duration95PMs = durationInMs.getValueAtPercentile(95.0),
          memoryMeanByte = memoryUsageInByte.mean.roundToLong(),
          memoryMaxByte = memoryUsageInByte.maxValue,
          memory95PByte = memoryUsageInByte.getValueAtPercentile(95.0),
          bddOpCountMean = aggregator.bddOpCountRecorder.intervalHistogram.mean.roundToLong(),
          fileLinesCountMean = aggregator.fileLineCountRecorder.intervalHistogram.mean.roundToInt(),
          domSSizeMean = aggregator.domSRecorder.intervalHistogram.mean.roundToInt(),
          domVSizeMean = aggregator.domVRecorder.intervalHistogram.mean.roundToInt(),
          domCSizeMean = aggregator.domCRecorder.intervalHistogram.mean.roundToInt(),
          domMSizeMean = aggregator.domMRecorder.intervalHistogram.mean.roundToInt(),
          domISizeMean = aggregator.domIRecorder.intervalHistogram.mean.roundToInt()
        ))
      }
    }
  }

  /**
   * Check-then-put is not atomic by itself; correctness relies on callers holding the lock.
   */
  private fun getOrCreateStatistics(file: VirtualFile) =
    file.getUserData(KEY) ?: ConcurrentHashMap<Pair<Boolean, DfaStatus>, DfaRunInfoAggregator>().also {
      file.putUserData(KEY, it)
    }

  private fun getStatistics(file: VirtualFile) = file.getUserData(KEY)

  /**
   * Removing the map rather than emptying it leaves the flush with its own private copy to read.
   */
  private fun clearStatistics(file: VirtualFile) = file.putUserData(KEY, null)

  private fun getAggregator(statMap: ConcurrentHashMap<Pair<Boolean, DfaStatus>, DfaRunInfoAggregator>,
                            hasErrors: Boolean, status: DfaStatus) =
    statMap.getOrPut(hasErrors to status) { DfaRunInfoAggregator() }
}
