/*
 * Gives localized message lookup backed by the messages.ClangConfigBundle resource bundle, and
 * message formats a key with optional parameters.
 */
package com.jetbrains.clangConfig.messages

import com.intellij.DynamicBundle
import org.jetbrains.annotations.NonNls

@NonNls
private const val BUNDLE: String = "messages.ClangConfigBundle"

object ClangConfigBundle : DynamicBundle(BUNDLE) {
    @JvmStatic
    fun message(key: String, vararg params: Any): String = getMessage(key, *params)
}
