/*
 * Keeps one value per file, tagged with a stamp, and lets readers wait for the value at a given
 * stamp. A load that finds no match leaves a pending request. The next store for that file
 * completes every pending request for it, either with the value or with a stamp mismatch, and then
 * drops them. Store and the suspending loads share one mutex over the storage and the request
 * list.
 */
package com.jetbrains.cidr.lang.dfa.stateProvider

import com.intellij.psi.PsiFile

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

open class OCTimestampValueProviderBase<T>(
  fileKeyName: String
) {
  private val storage = OCTimestampValueStorage<T>(fileKeyName)
  private val mutex = Mutex()
  private val requests = mutableListOf<Request<T>>()

  private class Request<T>(val file: PsiFile, val stamp: Long) {
    val response = CompletableDeferred<TimestampedValue<T>>()
  }

  suspend fun store(value: T, timestamp: Long, file: PsiFile): Unit = mutex.withLock {
    storage.store(value, timestamp, file)
    // For example, with requests waiting for stamps 5 and 6, a store at 6 completes the first with
    // IrrelevantTimestamp(5, 6) and the second with Success.
    val answered = requests.filter { it.file == file }
    answered.forEach { request ->
      if (request.stamp == timestamp) {
        request.response.complete(TimestampedValue.Success(value, timestamp))
      } else {
        request.response.complete(TimestampedValue.IrrelevantTimestamp(request.stamp, timestamp))
      }
    }
    requests.removeAll(answered)
  }

  protected suspend fun load(timestamp: Long, file: PsiFile): Deferred<TimestampedValue<T>>? {
    return mutex.withLock {
      storage.load(
        timestamp, file
      )?.let {
        CompletableDeferred(TimestampedValue.Success(it, timestamp))
      } ?: run {
        Request<T>(file, timestamp).also {
          requests.add(it)
        }.response
      }
    }
  }

  protected suspend fun load(file: PsiFile): Deferred<TimestampedValue<T>>? =
    load(getModificationStamp(file), file)

  private fun loadNonBlocking(timestamp: Long, file: PsiFile): TimestampedValue<T> {
    return storage.loadUnsafe(file)?.let { (result, storedVersion) ->
      if (storedVersion == timestamp) {
        TimestampedValue.Success(result, timestamp)
      } else {
        TimestampedValue.IrrelevantTimestamp(timestamp, storedVersion)
      }
    } ?: run {
      // When nothing has been stored yet, -1 is reported as the stored stamp.
      TimestampedValue.IrrelevantTimestamp(timestamp, -1)
    }
  }

  protected fun loadNonBlocking(file: PsiFile): TimestampedValue<T> =
    loadNonBlocking(getModificationStamp(file), file)
}
