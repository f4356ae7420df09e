// Stand-in for the IDE platform's service<T>(): the application service of that class; and how the host makes a service or listener
// (with the argument its constructor takes, if it takes one).
package com.intellij.openapi.components

import com.intellij.openapi.application.ApplicationManager

inline fun <reified T : Any> service(): T = ApplicationManager.getApplication().getService(T::class.java)

/** A new [implementation], made with [argument] when a constructor of it takes an [argumentType], else with no argument. */
internal fun <A> instantiate(implementation: Class<*>, argumentType: Class<A>, argument: A): Any {
  val withArgument = implementation.declaredConstructors.firstOrNull { it.parameterTypes.contentEquals(arrayOf(argumentType)) }
  return if (withArgument != null) withArgument.apply { isAccessible = true }.newInstance(argument)
         else implementation.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
}
