// Stand-in for the C++ front end's PSI: the declaration (a declarator) of a symbol whose name is at [range], as clang's syntax tree
// has it, with its symbol; the stand-in reads no initializers.
package com.jetbrains.cidr.lang.psi.impl

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiFile
import com.intellij.psi.impl.source.tree.LeafPsiElement
import com.intellij.psi.tree.IElementType
import com.jetbrains.cidr.lang.psi.OCDeclarator
import com.jetbrains.cidr.lang.psi.OCExpression
import com.jetbrains.cidr.lang.psi.OCSymbolDeclarator
import com.jetbrains.cidr.lang.symbols.OCSymbol

class OCSymbolDeclaratorImpl(file: PsiFile, range: TextRange, text: String, private val symbol: OCSymbol) :
  LeafPsiElement(file, range, text), OCSymbolDeclarator, OCDeclarator {
  override fun getSymbol(): OCSymbol = symbol
  override fun getName(): String = symbol.name
  override fun getInitializers(): List<OCExpression> = emptyList()
  override fun getElementType(): IElementType = DECLARATOR

  companion object {
    private val DECLARATOR = IElementType("DECLARATOR")
  }
}
