// Stand-in for the C++ front end's OCElementFactory: makes code elements from text.
package com.jetbrains.cidr.lang.util

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.jetbrains.cidr.lang.OCLanguageKind
import com.jetbrains.cidr.lang.psi.OCExpression
import com.jetbrains.cidr.lang.psi.impl.OCElementImpl

object OCElementFactory {
  /** The expression [text], in no file, standing where [context] is. */
  @JvmStatic
  fun expressionFromText(text: String, context: PsiElement, reparse: Boolean): OCExpression =
    OCElementImpl(null, TextRange(0, text.length), text, context)

  /** The language kind of the code at [context]: its file's. */
  @JvmStatic
  fun getLanguageKindFromContext(context: PsiElement): OCLanguageKind = OCLanguageKind.fromFileName(context.getContainingFile().getName())
}
