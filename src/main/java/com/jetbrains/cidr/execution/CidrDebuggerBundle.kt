/*
 * Looks up debugger strings by key in the messages.CidrDebuggerBundle resource, putting params
 * into the placeholders.
 */
package com.jetbrains.cidr.execution

import com.intellij.DynamicBundle
import org.jetbrains.annotations.NonNls

@NonNls
private const val BUNDLE: String = "messages.CidrDebuggerBundle"

object CidrDebuggerBundle : DynamicBundle(BUNDLE) {
  @JvmStatic
  fun message(key: String, vararg params: Any): String = getMessage(key, *params)
}
