package com.jetbrains.cidr.lang.dfa

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.registry.Registry

/** The limits and switches of the data-flow analysis runs. */
object OCDFAUtilsBase {
  /** How long the analysis of a file may take on the fly, in ms. */
  @JvmStatic
  fun getTimeLimit(project: Project): Long = Registry.intValue("cidr.dfa.time.limit.ms", 10000).toLong()

  /** How long the analysis of one function may take in a batch run, in ms. */
  @JvmStatic
  fun getPerFunctionBatchTimeLimit(project: Project): Long = Registry.intValue("cidr.dfa.batch.function.time.limit.ms", 30000).toLong()

  /** Whether the runs are measured for the feature-usage statistics. */
  @JvmStatic
  fun isFusEnabled(): Boolean = Registry.`is`("cidr.dfa.statistics", false)
}
