/*
 * Declares how DFA snapshots are stored per file under a modification stamp and read back, either
 * as a Deferred that may wait for a matching store or at once.
 */
package com.jetbrains.cidr.lang.dfa.stateProvider

import com.intellij.psi.PsiFile

import kotlinx.coroutines.Deferred

interface OCDfaSnapshotProvider {

  fun storeSnapshot(state : OCDfaSnapshot, timestamp: Long, file : PsiFile)

  suspend fun loadSnapshot(
    file: PsiFile,
    timestamp : Long
  ) : Deferred<TimestampedValue<OCDfaSnapshot>>?

  suspend fun loadSnapshot(
    file: PsiFile
  ) : Deferred<TimestampedValue<OCDfaSnapshot>>?

  fun loadSnapshotNonBlocking(file : PsiFile) : TimestampedValue<OCDfaSnapshot>
}
