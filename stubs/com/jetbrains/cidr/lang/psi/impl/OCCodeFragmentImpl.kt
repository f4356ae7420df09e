// Stand-in for the C++ front end's OCCodeFragmentImpl: a piece of code (an expression, a type...) typed in a dialog, read as if
// it stood at its context element; its file is an OCFragmentVirtualFile in the context's file.
package com.jetbrains.cidr.lang.psi.impl

import com.intellij.lang.ASTNode
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.tree.IElementType
import com.jetbrains.cidr.lang.OCLanguageKind
import com.jetbrains.cidr.lang.psi.OCFragmentVirtualFile

class OCCodeFragmentImpl(private val project: Project, val languageKind: OCLanguageKind?, private val text: String, val isPhysical: Boolean,
                         val contentElementType: IElementType) : UserDataHolderBase(), PsiFile, ASTNode {
  private var context: PsiElement? = null

  fun setContext(context: PsiElement?) {
    this.context = context
  }

  override fun getContext(): PsiElement? = context
  override fun getProject(): Project = project
  override fun getParent(): PsiElement? = null
  override fun getContainingFile(): PsiFile = this
  override fun getTextRange(): TextRange = TextRange(0, text.length)
  override fun getText(): String = text
  override fun getNode(): ASTNode = this
  override fun getElementType(): IElementType = contentElementType
  override fun getName(): String = "fragment"
  override fun getVirtualFile(): VirtualFile {
    val context = context ?: return OCFragmentVirtualFile(getName(), text, com.intellij.testFramework.LightVirtualFile("fragment.cpp", text), 0)
    return OCFragmentVirtualFile(getName(), text, context.getContainingFile().getVirtualFile(), context.getTextOffset())
  }
}
