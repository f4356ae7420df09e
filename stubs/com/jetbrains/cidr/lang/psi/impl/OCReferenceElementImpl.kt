// Stand-in for the C++ front end's PSI: a name used in the code (a reference expression), resolving to the variable it names.
package com.jetbrains.cidr.lang.psi.impl

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiFile
import com.intellij.psi.impl.source.tree.LeafPsiElement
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

class OCReferenceElementImpl(file: PsiFile, range: TextRange, text: String, private val name: String,
                             private val type: OCType) : LeafPsiElement(file, range, text), OCReferenceElement, OCReferenceExpression {
  override fun resolveToSymbol(): OCSymbol = OCDeclaratorSymbol(name, null, type = type, declaredKind = OCSymbolKind.LOCAL_VARIABLE)
  override fun getElementType(): IElementType = REFERENCE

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
