// Stand-in for the IDE platform's InsertionContext: a chosen lookup element's insertion: the editor and file, the offsets of the
// inserted lookup string (start and tail), the character that chose it.
package com.intellij.codeInsight.completion

import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

class InsertionContext(val editor: Editor, val file: PsiFile, startOffset: Int, val tailOffset: Int, val completionChar: Char) {
  val offsetMap: OffsetMap = OffsetMap().apply { addOffset(CompletionInitializationContext.START_OFFSET, startOffset) }
  val document: Document get() = editor.document
  val project: Project get() = file.getProject()
  val startOffset: Int get() = offsetMap.getOffset(CompletionInitializationContext.START_OFFSET)
  var addCompletionChar: Boolean = true
}
