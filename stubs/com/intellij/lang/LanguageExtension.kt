// Stand-in for the IDE platform's LanguageExtension: the implementations registered under an extension point for languages
// (each one serves the language it names; the C/C++ language is the only one here).
package com.intellij.lang

import com.intellij.openapi.extensions.ExtensionPointName

class LanguageExtension<T : Any>(name: String) {
  private val ep = ExtensionPointName<T>(name)

  /**
   * Ignores language, unlike the platform, which returns only its extensions.
   */
  fun allForLanguage(language: Language): List<T> = ep.extensionList
}
