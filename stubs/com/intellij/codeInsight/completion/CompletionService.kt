// Stand-in for the IDE platform's CompletionService: makes sorters; no completion popup runs here, so there is no current one.
package com.intellij.codeInsight.completion

import com.intellij.codeInsight.completion.impl.CompletionSorterImpl

class CompletionService private constructor() {
  fun emptySorter(): CompletionSorter = CompletionSorterImpl()

  fun getCurrentCompletion(): CompletionProcess? = null

  companion object {
    private val instance = CompletionService()

    @JvmStatic
    fun getCompletionService(): CompletionService = instance
  }
}
