// Stand-in for the C++ front end's lexer token types (the ones the plug-in names).
package com.jetbrains.cidr.lang.parser

import com.intellij.psi.tree.IElementType

object OCLexerTokenTypes {
  @JvmField val COLON = IElementType(":")
  @JvmField val STRING_LITERAL = IElementType("STRING_LITERAL")
}
