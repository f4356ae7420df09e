// Stand-in for the IDE platform's Key: a typed key of user data.
package com.intellij.openapi.util

open class Key<T>(private val name: String) {
  override fun toString(): String = name

  /** The holder's value of this key; null for no holder. */
  fun get(holder: UserDataHolder?): T? = holder?.getUserData(this)

  companion object {
    @JvmStatic
    fun <T> create(name: String): Key<T> = Key(name)
  }
}
