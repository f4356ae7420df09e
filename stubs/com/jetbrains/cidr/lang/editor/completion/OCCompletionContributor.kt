// Stand-in for the C++ front end's C/C++ completion contributor: it has no completion of its own here, and hands each completion
// to the registered external completion providers (extension point cidr.lang.externalCompletionProvider, e.g. clangd's).
package com.jetbrains.cidr.lang.editor.completion

import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.util.ProcessingContext

class OCCompletionContributor : CompletionContributor() {
  override fun fillCompletionVariants(parameters: CompletionParameters, result: CompletionResultSet) {
    for (provider in EP.extensionList) {
      provider.addCompletions(parameters, ProcessingContext(), result, parameters.completionType)
    }
  }

  private companion object {
    val EP = ExtensionPointName<ExternalCompletionProvider>("cidr.lang.externalCompletionProvider")
  }
}
