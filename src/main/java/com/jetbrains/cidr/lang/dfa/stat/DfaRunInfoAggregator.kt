/*
 * Aggregates metrics from many DFA runs into nine HdrHistogram recorders, one per metric, plus a
 * run counter. Each addRunInfo call records one value into every recorder and bumps the counter,
 * so getRecordCount returns the number of completed calls.
 */
package com.jetbrains.cidr.lang.dfa.stat

import org.HdrHistogram.Recorder

class DfaRunInfoAggregator() {
  private var count: Int = 0

  // HdrHistograms are used to aggregate DFA runs.
  val durationInMsRecorder = Recorder(2)
  /**
   * Recorder(2) keeps two significant decimal digits of value precision, as does every recorder
   * here.
   */
  val bddOpCountRecorder = Recorder(2)
  val memoryUsageInByteRecorder= Recorder(2)
  val fileLineCountRecorder= Recorder(2)
  val domSRecorder= Recorder(2)
  val domVRecorder= Recorder(2)
  val domCRecorder= Recorder(2)
  val domMRecorder= Recorder(2)
  val domIRecorder= Recorder(2)


  fun addRunInfo(
    durationInMs: Long,
    bddOpCount: Long,
    memoryUsageInByte: Long,
    fileSize: Long,
    domS: Long,
    domV: Long,
    domC: Long,
    domM: Long,
    domI: Long
  ) {
    this.durationInMsRecorder.recordValue(durationInMs)
    this.bddOpCountRecorder.recordValue(bddOpCount)
    this.memoryUsageInByteRecorder.recordValue(memoryUsageInByte)
    // The fileSize argument is the value that feeds the line-count histogram.
    this.fileLineCountRecorder.recordValue(fileSize)
    this.domSRecorder.recordValue(domS)
    this.domVRecorder.recordValue(domV)
    this.domCRecorder.recordValue(domC)
    this.domMRecorder.recordValue(domM)
    this.domIRecorder.recordValue(domI)

    // Incremented only after all nine values are recorded.
    count += 1
  }

  fun getRecordCount(): Int {
    return count
  }
}
