/*
 * An intention offering to give a declarator an initializer; its text names the symbol, as in "Add
 * initializer to 'count'".
 */
package com.jetbrains.cidr.lang.quickfixes

import com.intellij.codeInsight.intention.IntentionAction
import com.jetbrains.cidr.lang.psi.OCDeclarator
import com.jetbrains.cidr.lang.symbols.OCSymbol

/** Gives a declarator an initializer. */
class OCAddInitializerIntentionAction(private val declarator: OCDeclarator, private val symbol: OCSymbol) : IntentionAction {
  override fun getText(): String = "Add initializer to '${symbol.name}'"
}
