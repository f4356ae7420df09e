package com.jetbrains.cidr.lang.quickfixes

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.jetbrains.cidr.lang.symbols.OCSymbol

/** Removes a declaration or statement: of a symbol, or a [kind] of element. */
class OCRemoveDeclarationIntentionAction(private val kind: String, private val element: PsiElement?, private val project: Project) : IntentionAction {
  /**
   * From a symbol, the label reads "Remove local variable 'x'", and the element is left null.
   */
  constructor(symbol: OCSymbol, project: Project) : this("${symbol.kind.nameLowercase} '${symbol.name}'", null, project)

  override fun getText(): String = "Remove $kind"
}
