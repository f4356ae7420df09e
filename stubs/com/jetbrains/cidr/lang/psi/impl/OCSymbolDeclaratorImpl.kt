// Stand-in for the C++ front end's PSI: the declaration of a function or variable whose name is at [range], as clang's syntax
// tree has it, with its symbol.
package com.jetbrains.cidr.lang.psi.impl

import com.intellij.lang.ASTNode
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.tree.IElementType
import com.jetbrains.cidr.lang.psi.OCSymbolDeclarator
import com.jetbrains.cidr.lang.symbols.OCSymbol

class OCSymbolDeclaratorImpl(private val file: PsiFile, private val range: TextRange, private val text: String, private val symbol: OCSymbol) :
  OCSymbolDeclarator, ASTNode {
  override fun getSymbol(): OCSymbol = symbol
  override fun getProject(): Project = file.getProject()
  override fun getParent(): PsiElement = file
  override fun getContainingFile(): PsiFile = file
  override fun getTextRange(): TextRange = range
  override fun getText(): String = text
  override fun getNode(): ASTNode = this
  override fun getElementType(): IElementType = DECLARATOR
  override fun toString(): String = text

  companion object {
    private val DECLARATOR = IElementType("DECLARATOR")
  }
}
