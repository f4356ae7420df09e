// Stand-in for the IDE platform's PsiElement: an element of a source file, with its place in the file and its parent.
package com.intellij.psi

import com.intellij.lang.ASTNode
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange

interface PsiElement {
  fun getProject(): Project

  fun getParent(): PsiElement?

  fun getChildren(): Array<PsiElement> = emptyArray()

  fun getContainingFile(): PsiFile

  fun getTextRange(): TextRange

  fun getTextOffset(): Int = getTextRange().startOffset

  fun getText(): String

  fun getNode(): ASTNode

  fun accept(visitor: PsiElementVisitor) = visitor.visitElement(this)
}
