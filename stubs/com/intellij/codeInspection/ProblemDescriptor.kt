// Stand-in for the IDE platform's ProblemDescriptor: a problem found from one element to another, with its text, kind and fixes.
package com.intellij.codeInspection

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.psi.PsiElement

class ProblemDescriptor(
  val startElement: PsiElement,
  val endElement: PsiElement,
  val descriptionTemplate: String,
  val highlightType: ProblemHighlightType,
  val fixes: List<IntentionAction>,
) {
  val psiElement: PsiElement get() = startElement

  /** The 0-based line the problem starts on. */
  val lineNumber: Int get() = startElement.getContainingFile().getText().substring(0, startElement.getTextOffset()).count { it == '\n' }
}
