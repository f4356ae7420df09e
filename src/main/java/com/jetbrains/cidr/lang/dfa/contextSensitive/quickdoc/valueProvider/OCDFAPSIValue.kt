/*
 * PSI-backed DFA values, where two values are equal when their elements cover the same text range.
 */
package com.jetbrains.cidr.lang.dfa.contextSensitive.quickdoc.valueProvider

import com.intellij.psi.PsiElement

sealed class OCDFAPSIValue : OCDFAValue {
  abstract val element: PsiElement

  override fun equals(other: Any?): Boolean {
    return other is OCDFAPSIValue &&
           element.textRange == other.element.textRange
  }

  override fun hashCode(): Int {
    return element.hashCode()
  }
}
