/*
 * Keeps one value and its stamp per file in the file's user data, under a key made from the given
 * name, so each store replaces the previous one. load returns the value only when the stamps
 * match.
 */
package com.jetbrains.cidr.lang.dfa.stateProvider

import com.intellij.openapi.util.Key
import com.intellij.psi.PsiFile

internal class OCTimestampValueStorage<T>(fileKeyName: String) {

    private val KEY = Key.create<OCResultWithTimeStamp<T>>(fileKeyName)

    fun store(value: T, timestamp: Long, file: PsiFile) {
        file.putUserData(KEY, OCResultWithTimeStamp(timestamp, value))
    }

    fun load(timestamp: Long, file: PsiFile): T? {
        return file.getUserData(KEY)?.let {
            if (it.timestamp == timestamp) it.data else null
        }
    }

    /**
     * Returns the value with its stamp even if the stamp is not the current one.
     */
    fun loadUnsafe(file: PsiFile): Pair<T, Long>? {
        return file.getUserData(KEY)?.let {
            it.data to it.timestamp
        }
    }

    private data class OCResultWithTimeStamp<T>(val timestamp: Long, val data: T)
}
