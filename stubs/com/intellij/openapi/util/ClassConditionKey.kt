// Stand-in for the IDE platform's ClassConditionKey: asks an object whether it is of a class.
package com.intellij.openapi.util

class ClassConditionKey<T> private constructor(private val aClass: Class<T>) {
  fun isInstance(o: Any?): Boolean = aClass.isInstance(o)

  fun cast(o: Any?): T = aClass.cast(o)

  companion object {
    @JvmStatic
    fun <T> create(aClass: Class<T>): ClassConditionKey<T> = ClassConditionKey(aClass)
  }
}
