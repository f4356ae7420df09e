/*
 * Runs summary-based DFA over C++ tuples grouped by function attribute. The base SummaryEvaluator
 * drives the analysis, while this class supplies the call graph and the global, per-function and
 * full tuple lists from the input map, and merges DFATuplesResult values. preprocessTuples first
 * builds, in a task run through runTask, one tuple map per mode for each function.
 */
package com.jetbrains.cidr.lang.dfa

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.rml.dfa.AnalysisRunner
import com.intellij.rml.dfa.RMLInstancesFactory
import com.intellij.rml.dfa.RMLInstancesProvider
import com.intellij.rml.dfa.RMLOptions
import com.intellij.rml.dfa.atttributes.Attribute
import com.intellij.rml.dfa.atttributes.DFATuple
import com.intellij.rml.dfa.ide.AnalysisRunnerImpl
import com.intellij.rml.dfa.ide.DFADebugProvider
import com.intellij.rml.dfa.summaries.SummaryEvaluationDummyObserver
import com.intellij.rml.dfa.summaries.SummaryEvaluationObserver
import com.intellij.rml.dfa.summaries.SummaryEvaluator
import com.intellij.rml.dfa.summaries.SummaryPrinter
import com.intellij.rml.dfa.ui.Task
import com.intellij.rml.dfa.ui.ThreadCallback
import com.intellij.rml.dfa.utils.graph.Graph
import com.intellij.util.containers.MultiMap
import com.intellij.rml.dfa.Cancellation
import com.jetbrains.cidr.lang.OCInspectionsBundle
import com.jetbrains.cidr.lang.dfa.attributes.DFATuplesResult
import com.jetbrains.cidr.lang.dfa.devtools.CppSummaryPrinter

/**
 * A summary printer is passed only in dev mode outside unit tests; otherwise the base class gets
 * null.
 */
class CppSummaryEvaluator(
  project: Project,
  options: RMLOptions,
  private val input: MultiMap<Attribute, DFATuple>,
  protected val functionEvaluationTimeLimitMs: Long,
  protected val analysisTimeLimitMs: Long,
  maxTasksPerTime: Int,
  evaluationObserver: SummaryEvaluationObserver = SummaryEvaluationDummyObserver
) : SummaryEvaluator<DFATuplesResult>(
  OCSourceGliderService.getInstance().description,
  AnalysisRunnerImpl(project) as AnalysisRunner,
  options,
  maxTasksPerTime,
  if (DFADebugProvider.getInstance().devMode && !ApplicationManager.getApplication().isUnitTestMode) CppSummaryPrinter() else null as SummaryPrinter<*>?,
  evaluationObserver
) {
  override fun createFactory(parentFactory: RMLInstancesFactory<SummaryEvaluator.Pass>?): RMLInstancesFactory<SummaryEvaluator.Pass> {
    return RMLInstancesFactory(parentFactory, this.description, this.runner.uiInstancesProvider)
  }

  protected fun localize(text: String, vararg arguments: Any): String {
    return OCInspectionsBundle.message(text, *arguments)
  }

  override fun createResult(provider: RMLInstancesProvider): DFATuplesResult {
    return DFATuplesResult(provider)
  }

  override fun emptyResult(): DFATuplesResult {
    return DFATuplesResult()
  }

  /**
   * Merging delegates to result1.add, so the first argument's add decides the combined value.
   */
  override fun addResult(result1: DFATuplesResult, result2: DFATuplesResult): DFATuplesResult {
    return result1.add(result2)
  }

  override fun getCallGraph(): Graph<Attribute> {
    // Only the tuples stored under the null key feed the call graph; per-function entries are not
    // used here.
    return OCContextSensitiveBuilder.buildCallGraph(input.get(null))
  }

  override fun getGlobalTuples(): List<DFATuple> {
    // Draws from every value in the map, whatever function key it sits under.
    return OCContextSensitiveBuilder.getGlobalTuples(input.values())
  }

  override fun getTuples(function: Attribute): List<DFATuple> {
    // toList turns this function's tuples into a list for the caller.
    return input.get(function).toList()
  }

  override fun getAllTuples(): List<DFATuple> {
    return input.values().toList()
  }

  override fun preprocessTuples(functions: List<Attribute>, callback: ThreadCallback): List<MultiMap<Attribute, DFATuple>> {
    // one result map per context-sensitivity mode
    val modes = listOf(true, false)
    val tuples = modes.map { MultiMap<Attribute, DFATuple>() }

    val processTuplesTasks = object : Task("Processing tuples") {
      override fun run(cancellation: Cancellation) {
        // Functions with an empty key are skipped, so they appear in neither map.
        functions.filter { it.key.isNotEmpty() }.forEach {
          val builder = OCContextSensitiveBuilder(it, getTuples(it), cancellation)

          // A null result for one mode leaves the function out of that mode's map only.
          modes.forEachIndexed { index, mode ->
            builder.getTuples(mode)?.let { functionTuples ->
              tuples[index].put(it, functionTuples)
            }
          }
        }
      }
    }
    runTask(processTuplesTasks, callback)

    return tuples
  }
}
