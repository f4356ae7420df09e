// Stand-in for the IDE platform's PsiNavigateUtil: goes to an element: the carets of its file's editors move to it.
package com.intellij.util

import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.psi.PsiElement

object PsiNavigateUtil {
  @JvmStatic
  fun navigate(element: PsiElement?) {
    val file = element?.getContainingFile()?.getVirtualFile() ?: return
    val document = FileDocumentManager.getInstance().getDocument(file) ?: return
    // Opens no editor, unlike the platform's.
    EditorFactory.getInstance().editors(document).forEach { it.caretModel.moveToOffset(element.getTextOffset()) }
  }
}
