// Stand-in for the IDE platform's NotNullLazyKey: a key of user data whose value is made on first read.
package com.intellij.openapi.util

import java.util.function.Function

class NotNullLazyKey<T : Any, H : UserDataHolder> private constructor(name: String, private val init: Function<H, T>) : Key<T>(name) {
  fun getValue(holder: H): T = synchronized(holder) { holder.getUserData(this) ?: init.apply(holder).also { holder.putUserData(this, it) } }

  companion object {
    @JvmStatic
    fun <T : Any, H : UserDataHolder> createLazyKey(name: String, init: Function<H, T>): NotNullLazyKey<T, H> = NotNullLazyKey(name, init)
  }
}
