// Stand-in for the IDE platform's PsiFile: a source file of the project as the front end sees it.
package com.intellij.psi

import com.intellij.openapi.util.UserDataHolder
import com.intellij.openapi.vfs.VirtualFile

interface PsiFile : PsiElement, UserDataHolder {
  fun getName(): String

  fun getVirtualFile(): VirtualFile

  override fun accept(visitor: PsiElementVisitor) = visitor.visitFile(this)
}
