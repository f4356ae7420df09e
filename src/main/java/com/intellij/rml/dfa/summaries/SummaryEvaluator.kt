package com.intellij.rml.dfa.summaries

import com.intellij.rml.dfa.AnalysisRunner
import com.intellij.rml.dfa.Cancellation
import com.intellij.rml.dfa.RMLInstancesFactory
import com.intellij.rml.dfa.RMLInstancesProvider
import com.intellij.rml.dfa.RMLOptions
import com.intellij.rml.dfa.atttributes.Attribute
import com.intellij.rml.dfa.atttributes.DFATuple
import com.intellij.rml.dfa.bdd.BDDMemoryOverflowException
import com.intellij.rml.dfa.ide.DFADebugProvider
import com.intellij.rml.dfa.scripts.rml.dsl.DfaAnalysisSpecification
import com.intellij.rml.dfa.ui.DummyThreadCallback
import com.intellij.rml.dfa.ui.Task
import com.intellij.rml.dfa.ui.ThreadCallback
import com.intellij.rml.dfa.utils.graph.Graph
import com.intellij.util.containers.MultiMap
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executors

/**
 * Evaluates the analyses of [description] function by function, callees first along the call graph: each function's tuples
 * together with the global tuples and the summary relations of its callees. A function is tried in passes, one per tuple set
 * of [preprocessTuples] (the first the most precise), each within the function's time limit; a function no pass finishes
 * is left out. At most [maxTasksPerTime] functions are evaluated at once. The results of the functions are merged.
 */
abstract class SummaryEvaluator<R>(
  val description: List<DfaAnalysisSpecification>,
  val runner: AnalysisRunner,
  val options: RMLOptions,
  private val maxTasksPerTime: Int,
  private val printer: SummaryPrinter<*>?,
  private val observer: SummaryEvaluationObserver,
) {
  /** What a provider is for: a [function] (null: the global tuples) in pass [number]. */
  data class Pass(val function: Attribute?, val number: Int)

  /**
   * Null for the global tuples; the global factory is the parent for each function's passes.
   */
  abstract fun createFactory(parentFactory: RMLInstancesFactory<Pass>?): RMLInstancesFactory<Pass>
  abstract fun createResult(provider: RMLInstancesProvider): R
  abstract fun emptyResult(): R
  abstract fun addResult(result1: R, result2: R): R
  abstract fun getCallGraph(): Graph<Attribute>
  abstract fun getGlobalTuples(): List<DFATuple>
  abstract fun getTuples(function: Attribute): List<DFATuple>
  abstract fun getAllTuples(): List<DFATuple>

  /** The tuples of each function for each pass. */
  abstract fun preprocessTuples(functions: List<Attribute>, callback: ThreadCallback): List<MultiMap<Attribute, DFATuple>>

  fun runTask(task: Task, callback: ThreadCallback) {
    runner.run(task, callback)
  }

  /**
   * The merged result, or null when [timeLimitMs] ran out (negative: no limit); a function gets [functionTimeLimitMs] per pass.
   * Throws [DFAInternalException] when the engine fails.
   */
  fun evaluate(functionTimeLimitMs: Long, timeLimitMs: Long, callback: ThreadCallback = DummyThreadCallback()): R? {
    // A negative limit gives Long.MAX_VALUE, which the cancellation check can never pass.
    val deadline = if (timeLimitMs < 0) Long.MAX_VALUE else System.currentTimeMillis() + timeLimitMs
    observer.evaluationStarted()
    var status = SummaryEvaluationStatus.SUCCESS
    try {
      val globalFactory = createFactory(null).apply { addTuples(getGlobalTuples()) }
      val graph = getCallGraph()
      val order = calleesFirst(graph)
      val passes = preprocessTuples(order, callback)
      // Each function's index in that order, telling a call back (recursion) apart from a callee
      // still due.
      val position = order.withIndex().associate { it.value to it.index }
      val summaries = HashMap<Attribute, List<DFATuple>>()
      var result = emptyResult()
      // Distinct, so a summary relation declared by several analyses is collected once per
      // function.
      val summaryDeclarations = description.flatMap { it.summary }.distinct()
      val globalProvider = printer?.let { globalFactory.create(Pass(null, 0), emptyList(), Cancellation(), options, run = false) }
      globalProvider?.let { DFADebugProvider.LOG.info(printer!!.printGlobals(it).code) }

      // maxOf(1, ...) keeps a zero or negative limit from giving a pool without threads.
      val executor = Executors.newFixedThreadPool(maxOf(1, maxTasksPerTime))
      try {
        val left = order.toMutableList()
        while (left.isNotEmpty()) {
          // callees first; a callee later in the order calls back (recursion) and is not waited for
          val ready = left.filter { f -> graph.getSuccessors(f).none { it in left && it != f && position.getValue(it) < position.getValue(f) } }
            .take(maxOf(1, maxTasksPerTime))
          // The first function of order still left always passes the filter, so each round takes
          // at least one and the loop ends.
          left.removeAll(ready)
          // A callee with no summary, being a call back or one no pass finished, adds no tuples.
          val tasks = ready.map { function ->
            val calleeSummaries = graph.getSuccessors(function).flatMap { summaries[it] ?: emptyList() }
            executor.submit<RMLInstancesProvider?> { evaluateFunction(function, globalFactory, calleeSummaries, passes, functionTimeLimitMs, deadline, callback) }
          }
          // Taken in the order of ready, so the merged result does not depend on which thread ends
          // first; a worker's exception is rethrown unwrapped.
          ready.zip(tasks).forEach { (function, task) ->
            val provider = try { task.get() } catch (e: ExecutionException) { throw e.cause ?: e }
            // The function is left out and the rest go on; the result is still returned, but the
            // observer is told TIME_LIMIT.
            if (provider == null) {
              status = SummaryEvaluationStatus.TIME_LIMIT
            }
            else {
              summaries[function] = summaryDeclarations.flatMap { declaration ->
                provider.getTuples(declaration.relationName, declaration.domainNames.size).map { DFATuple(it.attributes, declaration.relationName) }
              }
              result = addResult(result, createResult(provider))
              if (printer != null && globalProvider != null) DFADebugProvider.LOG.info(printer.printSummary(function, globalProvider, provider).code)
            }
          }
        }
      }
      finally {
        // Interrupts workers still running when an exception leaves the loop.
        executor.shutdownNow()
      }
      return result
    }
    catch (e: TimeLimitReached) {
      // Must stay before the CancellationException catch, which TimeLimitReached extends; only the
      // overall deadline gets here.
      status = SummaryEvaluationStatus.TIME_LIMIT
      return null
    }
    catch (e: BDDMemoryOverflowException) {
      status = SummaryEvaluationStatus.MEMORY_LIMIT
      return null
    }
    catch (e: CancellationException) {
      // Rethrown as is, so the catch-all below does not wrap it.
      throw e
    }
    catch (e: DFAInternalException) {
      status = SummaryEvaluationStatus.FAILED
      throw e
    }
    catch (e: Exception) {
      status = SummaryEvaluationStatus.FAILED
      throw DFAInternalException("DFA failed: ${e.message}", e)
    }
    finally {
      observer.evaluationFinished(status)
    }
  }

  // The provider of the first pass that finishes within the function's time limit, null if none does.
  private fun evaluateFunction(function: Attribute,
                               globalFactory: RMLInstancesFactory<Pass>,
                               calleeSummaries: List<DFATuple>,
                               passes: List<MultiMap<Attribute, DFATuple>>,
                               functionTimeLimitMs: Long,
                               deadline: Long,
                               callback: ThreadCallback): RMLInstancesProvider? {
    // Passes in order, the first the most precise; the first that finishes gives the provider.
    for ((number, pass) in passes.withIndex()) {
      val tuples = pass[function]
      // A pass with no tuples for the function is skipped; none in any pass gives null, as a
      // timeout does.
      if (tuples.isEmpty()) continue
      val start = System.currentTimeMillis()
      val functionDeadline = if (functionTimeLimitMs < 0) Long.MAX_VALUE else start + functionTimeLimitMs
      val cancellation = object : Cancellation() {
        override fun checkCancelled() {
          super.checkCancelled()
          callback.checkCancelled()
          val now = System.currentTimeMillis()
          // The overall deadline is checked first, so when both have passed the whole evaluation
          // stops.
          if (now > deadline) throw TimeLimitReached(false)
          if (now > functionDeadline) throw TimeLimitReached(true)
        }
      }
      val factory = createFactory(globalFactory).apply { addTuples(calleeSummaries) }
      try {
        val provider = factory.create(Pass(function, number), tuples, cancellation, options)
        observer.functionEvaluated(function, provider, System.currentTimeMillis() - start)
        return provider
      }
      catch (e: TimeLimitReached) {
        // Only the function's own limit moves on to the next pass; the overall deadline ends the
        // whole evaluation.
        if (!e.function) throw e
        DFADebugProvider.LOG.info("Time limit reached for $function in pass $number")
      }
    }
    return null
  }

  /**
   * function is true for a function's own limit, false for the overall deadline.
   */
  private class TimeLimitReached(val function: Boolean) : CancellationException()

  companion object {
    /** The prefix of the function that stands for code run outside functions (global initializers). */
    val globalFunctionPrefix: String = "\$global"

    // post-order of a depth-first walk: every function after the functions it calls, but for calls back (recursion)
    private fun <T> calleesFirst(graph: Graph<T>): List<T> {
      val order = LinkedHashSet<T>()
      val visited = HashSet<T>()
      fun visit(node: T) {
        // A node already visited returns at once, which cuts cycles; example: edges a→b, b→c, c→a
        // from a give c, b, a.
        if (!visited.add(node)) return
        graph.getSuccessors(node).forEach { visit(it) }
        order.add(node)
      }
      graph.nodes.forEach { visit(it) }
      return order.toList()
    }
  }
}

/** Whether [function] stands for the code outside functions. */
fun isGlobalFunction(function: Attribute): Boolean = function.key.startsWith(SummaryEvaluator.globalFunctionPrefix)
