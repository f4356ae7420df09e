// Stand-in for the IDE platform's CompletionContributor: adds variants to a completion; the contributors are the ones registered
// as `com.intellij.completion.contributor` extensions.
package com.intellij.codeInsight.completion

import com.intellij.openapi.extensions.ExtensionPointName

abstract class CompletionContributor {
  open fun fillCompletionVariants(parameters: CompletionParameters, result: CompletionResultSet) {
  }

  companion object {
    private val EP = ExtensionPointName<CompletionContributor>("com.intellij.completion.contributor")

    /**
     * All contributors, unlike the platform, which picks those for the file's language.
     */
    @JvmStatic
    fun forParameters(parameters: CompletionParameters): List<CompletionContributor> = EP.extensionList
  }
}
