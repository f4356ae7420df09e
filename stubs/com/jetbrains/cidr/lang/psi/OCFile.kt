// Stand-in for the C++ front end's OCFile: a C/C++ file without a syntax tree. Each text range asked for is one element of it
// (OCElementImpl), whose parent is the file.
package com.jetbrains.cidr.lang.psi

import com.intellij.lang.ASTNode
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.tree.IElementType
import com.jetbrains.cidr.lang.OCLanguageKind
import com.jetbrains.cidr.lang.psi.impl.OCElementImpl
import java.util.concurrent.ConcurrentHashMap

class OCFile(private val project: Project, private val virtualFile: VirtualFile) : UserDataHolderBase(), PsiFile, OCElement {
  private val content: String by lazy { String(virtualFile.contentsToByteArray()) }
  private val elements = ConcurrentHashMap<TextRange, OCElementImpl>()

  fun getKind(): OCLanguageKind = OCLanguageKind.fromFileName(virtualFile.name)

  /** The element of [range]: the same one each time. */
  fun findElement(range: TextRange): PsiElement = elements.computeIfAbsent(range) { OCElementImpl(this, it, content.substring(it.startOffset, it.endOffset)) }

  override fun getProject(): Project = project
  override fun getParent(): PsiElement? = null
  override fun getContainingFile(): PsiFile = this
  override fun getTextRange(): TextRange = TextRange(0, content.length)
  override fun getText(): String = content
  override fun getNode(): ASTNode = object : ASTNode {
    override fun getElementType(): IElementType = FILE
  }
  override fun getName(): String = virtualFile.name
  override fun getVirtualFile(): VirtualFile = virtualFile

  companion object {
    private val FILE = IElementType("OC_FILE")
  }
}
