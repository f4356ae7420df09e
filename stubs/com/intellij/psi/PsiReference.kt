// Stand-in for the IDE platform's PsiReference: a name in the code that refers to a declaration.
package com.intellij.psi

interface PsiReference {
  fun getElement(): PsiElement

  fun getCanonicalText(): String
}
