package com.jetbrains.cidr.lang.quickfixes

import com.intellij.codeInsight.intention.IntentionAction
import com.jetbrains.cidr.lang.psi.OCDeclarator
import com.jetbrains.cidr.lang.symbols.cpp.OCDeclaratorSymbol

/** Replaces a parameter by the one value it always has. */
class OCInlineParameterFix(private val declarator: OCDeclarator, private val symbol: OCDeclaratorSymbol, private val value: String) : IntentionAction {
  /**
   * value is shown as given: "Inline parameter 'n' as 0".
   */
  override fun getText(): String = "Inline parameter '${symbol.name}' as $value"
}
