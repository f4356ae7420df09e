/*
 * Looks up inspection strings by key in the messages.OCInspectionsBundle resource, putting params
 * into the placeholders.
 */
package com.jetbrains.cidr.lang

import com.intellij.DynamicBundle
import org.jetbrains.annotations.NonNls

@NonNls
private const val BUNDLE: String = "messages.OCInspectionsBundle"

object OCInspectionsBundle : DynamicBundle(BUNDLE) {
  @JvmStatic
  fun message(key: String, vararg params: Any): String = getMessage(key, *params)
}
