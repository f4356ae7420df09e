/*
 * Answers DFA quick-doc requests for a text range by looking up a table of analysis results for
 * each file and timestamp, computing that table on first request. The computation loads the DFA
 * snapshot for the timestamp and runs the ReadValueAnalysis script on it under the quick-doc time
 * limit. It then reads three relations from the snapshot's provider into a builder keyed by text
 * range. Both a computed table and any failure are cached in the storage, so later calls with the
 * same file and timestamp return without rerunning the script.
 */
package com.jetbrains.cidr.lang.dfa.contextSensitive.quickdoc.service

import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.progress.blockingContext
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiFile
import com.jetbrains.cidr.lang.daemon.clang.clangd.ClangLanguageServiceProvider
import com.jetbrains.cidr.lang.dfa.OCDFAInspectionBaseRunner
import com.jetbrains.cidr.lang.dfa.OCDFAUtilsBase
import com.jetbrains.cidr.lang.dfa.OCSourceGliderService
import com.jetbrains.cidr.lang.dfa.stateProvider.OCDfaSnapshot
import com.jetbrains.cidr.lang.dfa.stateProvider.OCDfaSnapshotProvider
import com.jetbrains.cidr.lang.dfa.stateProvider.OCTimestampValueStorage
import com.jetbrains.cidr.lang.dfa.stateProvider.TimestampedValue
import com.jetbrains.sourceglider.ManagerInstancesProvider
import com.jetbrains.sourceglider.contextSensitive.analyzes.ReadValueAnalysis
import com.jetbrains.sourceglider.contextSensitive.analyzes.callReturnValue
import com.jetbrains.sourceglider.contextSensitive.analyzes.functionReturnValue
import com.jetbrains.sourceglider.contextSensitive.analyzes.readValue

internal class OCDfaQuickDocServiceImpl : OCDfaQuickDocService {
  companion object {
    private val LOG =
      logger<OCDfaQuickDocServiceImpl>()
  }

  /**
   * Cache keyed by timestamp and file; it holds Failed entries too, so a timestamp that failed is
   * not analysed again.
   */
  private val storage = OCTimestampValueStorage<Result>("DFA_QUICK_DOC_RAW_RESULT")

  /**
   * The same name serves as the script to run and as the label in log messages.
   */
  private val quickDocScriptName = ReadValueAnalysis::class.simpleName!!

  private sealed class Result {
    object Failed : Result()

    class Computed(
      val data: Map<TextRange, OCDFAQuickDocRawResult>,
    ) : Result()
  }

  /**
   * Returns null when the table is missing or Failed, or when no entry has exactly this range as
   * its key; otherwise it resolves the matched raw entry.
   */
  override suspend fun computeResult(textRange: TextRange, file: PsiFile, timestamp: Long): OCDFAAnnotatedAggregationValue? {
    val rawResult = computeRawResult(timestamp, file) as? Result.Computed
      ?: return null

    return rawResult.data[textRange]
      ?.resolve()
  }

  private suspend fun computeRawResult(timestamp: Long, file: PsiFile): Result? {
    (storage.load(timestamp, file) as Result?)?.let {
      LOG.debug("Reuse result for timestamp=$timestamp")
      return it
    }
    val snapshotProvider = service<OCDfaSnapshotProvider>()
    val tsValue = snapshotProvider.loadSnapshot(file, timestamp).await()
    if (tsValue is TimestampedValue.IrrelevantTimestamp) {
      LOG.warn(
        "Irrelevant snapshot timestamp value, should never happens: requested=${tsValue.requestedTimestamp}, actual=${tsValue.storeTimestamp}"
      )
      storage.store(Result.Failed, timestamp, file)
      return null
    }
    // Any other variant throws IllegalArgumentException here.
    require(tsValue is TimestampedValue.Success)
    val snapshot = tsValue.data
    return when (snapshot) {
      is OCDfaSnapshot.Fail -> {
        LOG.debug("Basic DFA failed for requested timestamp=$timestamp, msg=${snapshot.msg}")
        storage.store(Result.Failed, timestamp, file)
        null
      }

      is OCDfaSnapshot.Success -> {
        val startTime = System.currentTimeMillis()
        val success = runScript(
          snapshot,
          file
        )
        val time = System.currentTimeMillis() - startTime

        if (success) {
          LOG.debug("$quickDocScriptName finished successfully, time=$time")
          val result = getResult(snapshot.provider, file)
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
    provider: ManagerInstancesProvider,
    file: PsiFile,
  ): Result.Computed {
    val urlConverter = ClangLanguageServiceProvider.getIfStarted(file.project).urlConverter
    val builder = OCDFAQuickDocRawResultBuilder(file, urlConverter)

    // Each relation's tuples go into one builder, tagged with the kind they represent, before
    // build produces the range-keyed map.
    addTuples(builder, provider, readValue.name, OCDfaResultKind.VARIABLE)
    addTuples(builder, provider, callReturnValue.name, OCDfaResultKind.CALL)
    addTuples(builder, provider, functionReturnValue.name, OCDfaResultKind.FUNCTION_DECL)

    return Result.Computed(builder.build())
  }

  private fun addTuples(
    builder: OCDFAQuickDocRawResultBuilder,
    provider: ManagerInstancesProvider,
    relationName: String,
    kind: OCDfaResultKind,
  ) {
    // A missing relation only logs a warning, leaving the entries of the other kinds in place.
    val relation = provider.relationsRepository.getRelationOrNull(relationName) ?: run {
      LOG.warn("Relation $relationName doesn't exist")
      return
    }

    val tuplesWithAttributes = relation.getAttributes(provider.symbolTable)

    // Attribute 0 holds the location and attribute 1 the value; only their keys reach the builder.
    tuplesWithAttributes.forEach { attributes ->
      val location = attributes[0]
      val value = attributes[1]

      builder.add(
        location.key,
        kind,
        value.key
      )
    }
  }

  // Runs the quick doc analysis script on the snapshot, bounded by the quick doc timeout
  private suspend fun runScript(
    snapshot: OCDfaSnapshot.Success,
    file: PsiFile,
  ): Boolean {
    val timeLimit = OCSourceGliderService.getDfaQuickDocTimeoutMs()
    val workingTimeLimit = OCDFAUtilsBase.WorkingTimeMeasurer(timeLimit)
    try {
      val task = snapshot.provider.hypoteticRepository.buildRunScriptTask(quickDocScriptName, snapshot.options)
      // blockingContext wraps the blocking runner call so it runs with this coroutine's context.
      return blockingContext {
        OCDFAInspectionBaseRunner.runTaskThreadSafe(file, workingTimeLimit, snapshot.contextSensitivity, task, null)
      }
    }
    finally {
      // Disposed in finally so the measurer is released even when building or running the task
      // throws.
      Disposer.dispose(workingTimeLimit)
    }
  }
}
