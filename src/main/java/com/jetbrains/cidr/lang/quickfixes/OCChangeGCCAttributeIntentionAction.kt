/*
 * An intention offering to add a GCC attribute to a symbol's declaration. The private constructor
 * leaves the companion factories as the way to make one, and each factory composes the subject
 * text.
 */
package com.jetbrains.cidr.lang.quickfixes

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.psi.PsiFile
import com.jetbrains.cidr.lang.symbols.OCSymbol
import com.jetbrains.cidr.lang.symbols.cpp.OCSymbolWithQualifiedName

/** Adds a GCC attribute to the declaration of a symbol. */
class OCChangeGCCAttributeIntentionAction private constructor(private val attribute: String, private val subject: String, private val file: PsiFile) :
  IntentionAction {
  override fun getText(): String = "Add '$attribute' attribute to $subject"

  companion object {
    /**
     * A local variable x gives "Add 'unused' attribute to local variable 'x'".
     */
    @JvmStatic
    fun unused(symbol: OCSymbol, file: PsiFile): OCChangeGCCAttributeIntentionAction =
      OCChangeGCCAttributeIntentionAction("unused", "${symbol.kind.nameLowercase} '${symbol.name}'", file)

    /**
     * The caller names the kind instead of the symbol's own.
     */
    @JvmStatic
    fun unused(symbol: OCSymbol, kind: String, file: PsiFile): OCChangeGCCAttributeIntentionAction =
      OCChangeGCCAttributeIntentionAction("unused", "$kind '${symbol.name}'", file)

    @JvmStatic
    fun noreturn(symbol: OCSymbolWithQualifiedName, file: PsiFile): OCChangeGCCAttributeIntentionAction =
      OCChangeGCCAttributeIntentionAction("noreturn", "function '${symbol.name}'", file)
  }
}
