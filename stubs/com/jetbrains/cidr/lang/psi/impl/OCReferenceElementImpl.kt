// Stand-in for the C++ front end's PSI: a name used in the code (a reference expression), resolving to the variable it names.
package com.jetbrains.cidr.lang.psi.impl

import com.intellij.lang.ASTNode
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.tree.IElementType
import com.jetbrains.cidr.lang.psi.OCReferenceElement
import com.jetbrains.cidr.lang.psi.OCReferenceExpression
import com.jetbrains.cidr.lang.symbols.OCSymbol
import com.jetbrains.cidr.lang.symbols.OCSymbolKind
import com.jetbrains.cidr.lang.symbols.cpp.OCDeclaratorSymbol
import com.jetbrains.cidr.lang.types.OCType

class OCReferenceElementImpl(private val file: PsiFile, private val range: TextRange, private val text: String, private val name: String,
                             private val type: OCType) : OCReferenceElement, OCReferenceExpression, ASTNode {
  override fun resolveToSymbol(): OCSymbol = OCDeclaratorSymbol(name, null, type = type, declaredKind = OCSymbolKind.LOCAL_VARIABLE)
  override fun getProject(): Project = file.getProject()
  override fun getParent(): PsiElement = file
  override fun getContainingFile(): PsiFile = file
  override fun getTextRange(): TextRange = range
  override fun getText(): String = text
  override fun getNode(): ASTNode = this
  override fun getElementType(): IElementType = REFERENCE
  override fun toString(): String = text

  companion object {
    private val REFERENCE = IElementType("REFERENCE_EXPRESSION")
  }
}
