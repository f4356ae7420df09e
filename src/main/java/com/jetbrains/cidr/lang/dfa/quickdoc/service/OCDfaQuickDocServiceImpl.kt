package com.jetbrains.cidr.lang.dfa.quickdoc.service

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiFile

class OCDfaQuickDocServiceImpl : OCDfaQuickDocService {
  override suspend fun computeResult(
    textRange: TextRange,
    file: PsiFile,
    timestamp: Long,
  ): OCDFAAnnotatedAggregationValue? {
    TODO("Not yet implemented")
  }

}
