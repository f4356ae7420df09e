/*
 * Answers quick-doc queries by running a value-reading DFA script over a file's basic DFA
 * snapshot, caching the grouped results per file and timestamp. computeResult fetches the cached
 * or freshly computed result map and then resolves only the entry for the requested range. On a
 * cache miss, computeRawResult waits for the snapshot and runs the script under a deadline. It
 * then reads three relations from every provider into one builder. Failures that occur after a
 * snapshot is obtained are cached as Failed, so later queries for that timestamp return null
 * without recomputing.
 */
package com.jetbrains.cidr.lang.dfa.quickdoc.service

import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiFile
import com.intellij.rml.dfa.Cancellation
import com.intellij.rml.dfa.RMLInstancesProvider
import com.intellij.rml.dfa.ide.AnalysisRunnerImpl
import com.intellij.rml.dfa.ui.DummyThreadCallback
import com.intellij.rml.dfa.ui.Task
import com.jetbrains.cidr.lang.daemon.clang.clangd.ClangLanguageServiceProvider
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.ClangUrlConverter
import com.jetbrains.cidr.lang.dfa.OCSourceGliderService
import com.jetbrains.cidr.lang.dfa.analyzes.ReadValueAnalysis
import com.jetbrains.cidr.lang.dfa.analyzes.callReturnValue
import com.jetbrains.cidr.lang.dfa.analyzes.functionReturnValue
import com.jetbrains.cidr.lang.dfa.analyzes.readValue
import com.jetbrains.cidr.lang.dfa.stateProvider.OCDfaSnapshot
import com.jetbrains.cidr.lang.dfa.stateProvider.OCDfaSnapshotProvider
import com.jetbrains.cidr.lang.dfa.stateProvider.OCTimestampValueStorage
import com.jetbrains.cidr.lang.dfa.stateProvider.TimestampedValue
import java.util.concurrent.CancellationException

internal class OCDfaQuickDocServiceImpl : OCDfaQuickDocService {
  companion object {
    private val LOG =
      logger<OCDfaQuickDocServiceImpl>()
  }

  /**
   * Cache keyed by file and timestamp, holding either the grouped raw results or the Failed
   * marker.
   */
  private val storage = OCTimestampValueStorage<Result>("DFA_QUICK_DOC_RAW_RESULT")

  /**
   * Name of the analysis class, used as the task name and in log and timeout messages.
   */
  private val quickDocScriptName = ReadValueAnalysis::class.simpleName!!

  /**
   * Failed lets a cached failure be told apart from an absent entry, which load reports as null.
   */
  private sealed class Result {
    object Failed : Result()

    class Computed(
      val data: Map<TextRange, OCDFAQuickDocRawResult>,
    ) : Result()
  }

  override suspend fun computeResult(textRange: TextRange, file: PsiFile, timestamp: Long): OCDFAAnnotatedAggregationValue? {
    // A Failed result, whether cached or fresh, and a missing snapshot all end in null here.
    val rawResult = computeRawResult(timestamp, file) as? Result.Computed
      ?: return null

    // Only the requested range is parsed, and this happens on every call, because the cache holds
    // unparsed strings.
    return rawResult.data[textRange]
      ?.resolve()
  }

  private suspend fun computeRawResult(timestamp: Long, file: PsiFile): Result? {
    storage.load(timestamp, file)?.let {
      LOG.debug("Reuse result for timestamp=$timestamp")
      return it
    }
    val snapshotProvider = service<OCDfaSnapshotProvider>()
    // When no snapshot is available, null is returned without caching, so the next query tries
    // again.
    val tsValue = snapshotProvider.loadSnapshot(file, timestamp)?.await() ?: return null
    if (tsValue is TimestampedValue.IrrelevantTimestamp) {
      LOG.warn(
        "Irrelevant snapshot timestamp value, should never happens: requested=${tsValue.requestedTimestamp}, actual=${tsValue.storeTimestamp}"
      )
      storage.store(Result.Failed, timestamp, file)
      return null
    }
    // require throws IllegalArgumentException if the value is neither Success nor
    // IrrelevantTimestamp.
    require(tsValue is TimestampedValue.Success)
    val snapshot = tsValue.data
    return when (snapshot) {
      is OCDfaSnapshot.Fail -> {
        LOG.debug("Basic DFA failed for requested timestamp=$timestamp, msg=${snapshot.msg}")
        storage.store(Result.Failed, timestamp, file)
        null
      }

      is OCDfaSnapshot.Success -> {
        // The elapsed time is used only in the debug log.
        val startTime = System.currentTimeMillis()
        val success = runScript(
          snapshot,
          file
        )
        val time = System.currentTimeMillis() - startTime

        if (success) {
          LOG.debug("$quickDocScriptName finished successfully, time=$time")
          val result = getResult(snapshot.providers, file)
          storage.store(result, timestamp, file)
          result
        }
        else {
          LOG.debug("$quickDocScriptName failed")
          storage.store(Result.Failed, timestamp, file)
          null
        }
      }
    }
  }

  private fun getResult(
    providers: List<RMLInstancesProvider>,
    file: PsiFile,
  ): Result.Computed {
    // Falls back to a new ClangUrlConverter when the clangd language service has not started for
    // the project.
    val urlConverter = ClangLanguageServiceProvider.getIfStarted(file.getProject())?.urlConverter ?: ClangUrlConverter()
    val builder = OCDFAQuickDocRawResultBuilder(file, urlConverter)

    // All providers and relations feed one builder, so values for the same range from different
    // providers are merged under one raw result.
    for (provider in providers) {
      addTuples(builder, provider, readValue.name, OCDfaResultKind.VARIABLE)
      addTuples(builder, provider, callReturnValue.name, OCDfaResultKind.CALL)
      addTuples(builder, provider, functionReturnValue.name, OCDfaResultKind.FUNCTION_DECL)
    }

    return Result.Computed(builder.build())
  }

  private fun addTuples(
    builder: OCDFAQuickDocRawResultBuilder,
    provider: RMLInstancesProvider,
    relationName: String,
    kind: OCDfaResultKind,
  ) {
    // Reads two-attribute tuples: attribute 0 is the use-site key passed to locatePsiElement, and
    // attribute 1 is the raw value string.
    provider.getTuples(relationName, 2).forEach { tuple ->
      val location = tuple.attributes[0]
      val value = tuple.attributes[1]

      builder.add(
        location.key,
        kind,
        value.key
      )
    }
  }

  // Runs the quick doc analysis on the snapshot's providers, bounded by the quick doc timeout
  private fun runScript(
    snapshot: OCDfaSnapshot.Success,
    file: PsiFile,
  ): Boolean {
    // The deadline is fixed before the runner is invoked, so any time spent before the task runs
    // also counts against the timeout.
    val deadline = System.currentTimeMillis() + OCSourceGliderService.getDfaQuickDocTimeoutMs()
    val task = object : Task(quickDocScriptName) {
      override fun run(cancellation: Cancellation) {
        // Wraps the runner's cancellation so that each check also fails once the deadline passes,
        // stopping the analysis at its next check.
        val timeLimited = object : Cancellation() {
          override fun checkCancelled() {
            cancellation.checkCancelled()
            if (System.currentTimeMillis() > deadline) throw CancellationException("$quickDocScriptName time limit")
          }
        }
        // Providers run one after another under the shared deadline, so a timeout in one skips the
        // remaining providers.
        snapshot.providers.forEach { it.run(ReadValueAnalysis(), timeLimited) }
      }
    }
    return try {
      AnalysisRunnerImpl(file.getProject()).run(task, DummyThreadCallback())
      true
    }
    catch (e: CancellationException) {
      false
    }
  }
}
