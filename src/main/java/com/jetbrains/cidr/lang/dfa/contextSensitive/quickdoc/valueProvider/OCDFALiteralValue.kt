/*
 * Wraps a literal expression as a PSI value whose equality compares the literal's text range.
 */
package com.jetbrains.cidr.lang.dfa.contextSensitive.quickdoc.valueProvider

import com.intellij.psi.PsiElement
import com.jetbrains.cidr.lang.psi.OCLiteralExpression

class OCDFALiteralValue(val literal: OCLiteralExpression) : OCDFAPSIValue() {
  override val element: PsiElement
    get() = literal
}
