/*
 * Looks up localized UI strings in the messages.CidrTranslateCodeBundle resource bundle, filling
 * in MessageFormat-style parameters.
 */
package com.intellij.cidr.translateCode

import com.intellij.DynamicBundle
import org.jetbrains.annotations.NonNls

@NonNls
private const val BUNDLE: String = "messages.CidrTranslateCodeBundle"

object CidrTranslateCodeBundle : DynamicBundle(BUNDLE) {
  @JvmStatic
  fun message(key: String, vararg params: Any): String = getMessage(key, *params)
}
