/*
 * Resolves ClangFormat message keys from the messages.ClangFormatBundle resource bundle and fills
 * in params; @JvmStatic lets Java call message without INSTANCE.
 */
package com.jetbrains.clangFormat.messages

import com.intellij.DynamicBundle
import org.jetbrains.annotations.NonNls
import org.jetbrains.annotations.PropertyKey

@NonNls
private const val BUNDLE: String = "messages.ClangFormatBundle"

object ClangFormatBundle : DynamicBundle(BUNDLE) {
    @JvmStatic
    fun message(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any): String = getMessage(key, *params)
}
