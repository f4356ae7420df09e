// Stand-in for the IDE platform's UserDataHolderEx: user data that can be put only where none is yet.
package com.intellij.openapi.util

interface UserDataHolderEx : UserDataHolder {
  /** Puts [value] unless the key holds one already; returns the value the key then holds. */
  fun <T : Any> putUserDataIfAbsent(key: Key<T>, value: T): T
}
