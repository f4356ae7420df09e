package com.jetbrains.cidr.lang.dfa.stat

import com.jetbrains.cidr.lang.dfa.DfaStatus

/**
 * Aggregated figures over recordCount DFA runs of filePath. Means and percentiles are whole
 * numbers, so any fractional part is dropped.
 */
data class DfaRunAggregationStatistics(
  val filePath: String,
  val status: DfaStatus,
  val fileHasErrors: Boolean,
  val recordCount: Int,
  val durationMeanMs: Long, // The mean duration, in milliseconds
  val durationMaxMs: Long, // The maximum duration, in milliseconds
  val duration95PMs: Long, // 95 percentile of duration, in milliseconds
  val memoryMeanByte: Long, // The mean memory usage per run, in bytes
  val memoryMaxByte: Long, // The maximum memory usage per run, in bytes
  val memory95PByte: Long, // 95 percentile of memory usage, in bytes
  val bddOpCountMean: Long, // The mean BDD op count
  val fileLinesCountMean: Int,
  val domSSizeMean: Int,
  val domVSizeMean: Int,
  val domCSizeMean: Int,
  val domMSizeMean: Int,
  val domISizeMean: Int
)
