/*
 * Adapts the generic stamped provider to DFA snapshots under the key name "DFA_SNAPSHOT" and
 * forwards each load to the base class. Storing runs the suspending base store inside
 * runBlockingCancellable, so the caller's thread waits for the mutex and for pending requests to
 * be completed. A debug line then records the file, the stamp and the outcome, adding the message
 * for a Fail.
 */
package com.jetbrains.cidr.lang.dfa.stateProvider

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.psi.PsiFile

import kotlinx.coroutines.Deferred

class OCDfaSnapshotProviderImpl : OCTimestampValueProviderBase<OCDfaSnapshot>("DFA_SNAPSHOT"), OCDfaSnapshotProvider {

  companion object {
    private val LOG = Logger.getInstance(OCDfaSnapshotProviderImpl::class.java)
  }

  override fun storeSnapshot(snapshot : OCDfaSnapshot, timestamp: Long, file: PsiFile) {
    runBlockingCancellable{
      store(snapshot, timestamp, file)
      "Store dfa snapshot, file=${file.getName()},timestamp=$timestamp, success=${snapshot is OCDfaSnapshot.Success}".let {
        LOG.debug(
          if(snapshot is OCDfaSnapshot.Fail){
            "$it, reason=${snapshot.msg}"
          }else{
            it
          }
        )
      }
    }
  }

  override suspend fun loadSnapshot(file: PsiFile, timestamp: Long): Deferred<TimestampedValue<OCDfaSnapshot>>? {
    return load(timestamp, file)
  }

  override suspend fun loadSnapshot(file: PsiFile) = load(file)

  override fun loadSnapshotNonBlocking(file: PsiFile): TimestampedValue<OCDfaSnapshot> {
    return loadNonBlocking(file)
  }
}
