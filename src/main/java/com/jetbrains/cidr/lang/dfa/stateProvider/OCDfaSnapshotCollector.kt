package com.jetbrains.cidr.lang.dfa.stateProvider

import com.intellij.openapi.components.service
import com.intellij.psi.PsiFile
import com.intellij.rml.dfa.RMLInstancesProvider
import com.intellij.rml.dfa.atttributes.Attribute
import com.intellij.rml.dfa.summaries.SummaryEvaluationObserver
import java.util.concurrent.ConcurrentLinkedQueue

/** Keeps the provider of each function a run evaluates, to store them as the snapshot of the file analysed. */
class OCDfaSnapshotCollector : SummaryEvaluationObserver {
  /**
   * A concurrent queue, so adds and the copy in store need no lock of their own.
   */
  private val providers = ConcurrentLinkedQueue<RMLInstancesProvider>()

  /**
   * Each run starts empty, so a snapshot holds only the providers of the last run.
   */
  override fun evaluationStarted() = providers.clear()

  override fun functionEvaluated(function: Attribute, provider: RMLInstancesProvider, timeMs: Long) {
    providers.add(provider)
  }

  /** Stores the snapshot of [file] at [timestamp]: the providers, or a failure (the run's [failure]). */
  fun store(file: PsiFile, timestamp: Long, failure: String?) {
    // toList copies the queue, so providers added after store leave the stored snapshot as it is.
    val snapshot = if (failure == null) OCDfaSnapshot.Success(providers.toList(), true, emptyMap<Any, Any>()) else OCDfaSnapshot.Fail(failure)
    service<OCDfaSnapshotProvider>().storeSnapshot(snapshot, timestamp, file)
  }
}
