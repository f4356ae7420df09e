// Stand-in for the C++ front end's PSI: a reference to a symbol: the whole element is its name.
package com.jetbrains.cidr.lang.psi

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.jetbrains.cidr.lang.symbols.OCSymbol

interface OCReferenceElement : OCElement, PsiReference {
  fun resolveToSymbol(): OCSymbol?

  override fun getElement(): PsiElement = this

  override fun getRangeInElement(): TextRange = TextRange(0, getTextRange().endOffset - getTextRange().startOffset)

  override fun getCanonicalText(): String = getText()
}
