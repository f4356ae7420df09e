// Stand-in for the IDE platform's LeafPsiElement: a token of a file: its text at its range, in its parent element.
package com.intellij.psi.impl.source.tree

import com.intellij.lang.ASTNode
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.tree.IElementType

open class LeafPsiElement(private val file: PsiFile, private val range: TextRange, private val text: String,
                          private val parent: PsiElement = file) : PsiElement, ASTNode {
  override fun getProject(): Project = file.getProject()
  override fun getParent(): PsiElement = parent
  override fun getContainingFile(): PsiFile = file
  override fun getTextRange(): TextRange = range
  override fun getText(): String = text
  override fun getNode(): ASTNode = this
  override fun getElementType(): IElementType = TOKEN
  override fun toString(): String = text

  companion object {
    private val TOKEN = IElementType("TOKEN")
  }
}
