// Stand-in for the IDE platform's CachedValuesManager: keeps cached values in the user data of their holders.
package com.intellij.psi.util

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.UserDataHolder
import com.intellij.util.CachedValueImpl

/**
 * One manager shared by all projects, unlike the platform's per-project service; trackValue is
 * ignored.
 */
class CachedValuesManager private constructor() {
  fun <T> getCachedValue(dataHolder: UserDataHolder, key: Key<CachedValue<T>>, provider: CachedValueProvider<T>, trackValue: Boolean): T {
    val cachedValue = synchronized(dataHolder) {
      dataHolder.getUserData(key) ?: CachedValueImpl(provider).also { dataHolder.putUserData(key, it) }
    }
    return cachedValue.value
  }

  fun <T> createCachedValue(provider: CachedValueProvider<T>, trackValue: Boolean): CachedValue<T> = CachedValueImpl(provider)

  companion object {
    private val instance = CachedValuesManager()

    @JvmStatic
    fun getManager(project: Project): CachedValuesManager = instance
  }
}
