// Stand-in for the IDE platform's PsiElementProcessor: visits PSI elements until it answers false.
package com.intellij.psi.search

import com.intellij.psi.PsiElement

fun interface PsiElementProcessor<T : PsiElement> {
  fun execute(element: T): Boolean
}
