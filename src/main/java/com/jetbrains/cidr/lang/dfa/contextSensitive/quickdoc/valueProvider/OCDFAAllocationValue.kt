/*
 * Wraps a C++ new expression as a PSI value whose equality compares the expression's text range.
 */
package com.jetbrains.cidr.lang.dfa.contextSensitive.quickdoc.valueProvider

import com.intellij.psi.PsiElement
import com.jetbrains.cidr.lang.psi.OCCppNewExpression

class OCDFAAllocationValue(val alloc: OCCppNewExpression) : OCDFAPSIValue() {
  override val element: PsiElement
    get() = alloc
}
