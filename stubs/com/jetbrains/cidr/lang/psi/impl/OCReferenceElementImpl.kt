// Stand-in for the C++ front end's PSI: a name used in the code (a reference expression), resolving to the variable it names.
package com.jetbrains.cidr.lang.psi.impl

import com.intellij.lang.ASTNode
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.tree.IElementType
import com.intellij.openapi.util.Ref
import com.jetbrains.cidr.lang.psi.OCExpression
import com.jetbrains.cidr.lang.psi.OCReferenceElement
import com.jetbrains.cidr.lang.resolve.OCArgumentsList
import com.jetbrains.cidr.lang.symbols.OCResolveContext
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

    /** The arguments of the call [reference] names, into [args] and [arguments]; false if it names no call. The stand-in reads no
     *  calls' arguments, so it is false. */
    @JvmStatic
    fun findArgumentsFromContext(reference: OCReferenceElement, context: OCResolveContext, args: Ref<List<OCExpression>>,
                                 arguments: Ref<OCArgumentsList<OCExpression>>): Boolean = false

    /** The constructor of [type] that the arguments select among [symbols]' (the stand-in knows no constructors: none). */
    @JvmStatic
    fun resolveToConstructors(reference: OCReferenceElement, symbols: Collection<OCSymbol>, type: OCType,
                              arguments: OCArgumentsList<OCExpression>?, context: OCResolveContext): OCSymbol? = null
  }
}
