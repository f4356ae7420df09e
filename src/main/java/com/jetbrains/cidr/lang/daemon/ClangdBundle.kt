/*
 * Looks up strings by key in the messages.ClangdBundle resource, with params put into the message
 * placeholders.
 */
package com.jetbrains.cidr.lang.daemon

import com.intellij.DynamicBundle
import org.jetbrains.annotations.NonNls

@NonNls
private const val BUNDLE: String = "messages.ClangdBundle"

object ClangdBundle : DynamicBundle(BUNDLE) {
  @JvmStatic
  fun message(key: String, vararg params: Any): String = getMessage(key, *params)
}
