/*
 * An intention offering to remove a declarator's initializer; its text is fixed and names no
 * symbol.
 */
package com.jetbrains.cidr.lang.quickfixes

import com.intellij.codeInsight.intention.IntentionAction
import com.jetbrains.cidr.lang.psi.OCDeclarator

/** Removes the initializer of a declarator. */
class OCRemoveInitializerIntentionAction(private val declarator: OCDeclarator) : IntentionAction {
  override fun getText(): String = "Remove initializer"
}
