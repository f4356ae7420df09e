/*
 * An intention holding an element and its replacement, which may be null, with the shown text
 * given by the caller.
 */
package com.jetbrains.cidr.lang.quickfixes

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.psi.PsiElement

/** Replaces an element by another. */
class OCChangeElementIntentionAction(private val element: PsiElement, private val newElement: PsiElement?, private val text: String) : IntentionAction {
  override fun getText(): String = text
}
