// Stand-in for the IDE platform's CompletionParameters: where completion was invoked (the element at the caret, the file, the
// offset, the editor), how (type, invocation count) and by which process.
package com.intellij.codeInsight.completion

import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile

class CompletionParameters(
  val position: PsiElement,
  val originalFile: PsiFile,
  val completionType: CompletionType,
  val offset: Int,
  val invocationCount: Int,
  val editor: Editor,
  val process: CompletionProcess,
) {
  var isCompleteOnlyNotImported: Boolean = false
}
