/*
 * Declares the asynchronous lookup of the DFA quick-doc value for a text range of a file at a
 * given modification timestamp.
 */
package com.jetbrains.cidr.lang.dfa.quickdoc.service

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiFile
import com.jetbrains.cidr.lang.dfa.stateProvider.getModificationStamp

interface OCDfaQuickDocService {
  suspend fun computeResult(
    textRange: TextRange,
    file: PsiFile,
    timestamp: Long,
  ): OCDFAAnnotatedAggregationValue?

  suspend fun computeResultForCurrentTimestamp(
    textRange: TextRange,
    file: PsiFile,
  ): OCDFAAnnotatedAggregationValue? {
    // Uses the file's current modification stamp, so the answer reflects the file as it is now.
    return computeResult(
      textRange,
      file,
      getModificationStamp(file),
    )
  }
}
