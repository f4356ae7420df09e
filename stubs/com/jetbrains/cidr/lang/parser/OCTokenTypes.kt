// Stand-in for the C++ front end's token types (the ones the plug-in names), and the type of a text that is one token.
package com.jetbrains.cidr.lang.parser

import com.intellij.psi.tree.IElementType

object OCTokenTypes {
  @JvmField val COLON = OCLexerTokenTypes.COLON
  @JvmField val SEMICOLON = IElementType(";")
  @JvmField val PLUSPLUS = IElementType("++")
  @JvmField val MINUSMINUS = IElementType("--")
  @JvmField val ANDAND = IElementType("&&")
  @JvmField val OROR = IElementType("||")
  @JvmField val WHITE_SPACE = IElementType("WHITE_SPACE")
  /** Code that is not one of the tokens above. */
  @JvmField val CODE = IElementType("CODE")

  private val byText = listOf(COLON, SEMICOLON, PLUSPLUS, MINUSMINUS, ANDAND, OROR).associateBy { it.toString() }

  @JvmStatic
  fun forText(text: String): IElementType = when {
    text.isNotEmpty() && text.isBlank() -> WHITE_SPACE
    text.length > 1 && text.startsWith('"') && text.endsWith('"') -> OCLexerTokenTypes.STRING_LITERAL
    else -> byText[text.trim()] ?: CODE
  }
}
