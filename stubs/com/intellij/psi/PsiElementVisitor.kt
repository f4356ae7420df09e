// Stand-in for the IDE platform's PsiElementVisitor: visits elements and files.
package com.intellij.psi

abstract class PsiElementVisitor {
  open fun visitElement(element: PsiElement) {}

  open fun visitFile(file: PsiFile) = visitElement(file)
}
