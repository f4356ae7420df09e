// Stand-in for the C++ front end's PSI: the declaration of a function or variable whose name is at [range], as clang's syntax
// tree has it, with its symbol.
package com.jetbrains.cidr.lang.psi.impl

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiFile
import com.intellij.psi.impl.source.tree.LeafPsiElement
import com.intellij.psi.tree.IElementType
import com.jetbrains.cidr.lang.psi.OCSymbolDeclarator
import com.jetbrains.cidr.lang.symbols.OCSymbol

class OCSymbolDeclaratorImpl(file: PsiFile, range: TextRange, text: String, private val symbol: OCSymbol) :
  LeafPsiElement(file, range, text), OCSymbolDeclarator {
  override fun getSymbol(): OCSymbol = symbol
  override fun getElementType(): IElementType = DECLARATOR

  companion object {
    private val DECLARATOR = IElementType("DECLARATOR")
  }
}
