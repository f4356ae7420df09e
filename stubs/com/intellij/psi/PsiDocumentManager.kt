// Stand-in for the IDE platform's PsiDocumentManager: the document of a PSI file (its file's).
package com.intellij.psi

import com.intellij.openapi.editor.Document
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project

class PsiDocumentManager private constructor(private val project: Project) {
  fun getDocument(file: PsiFile): Document? = FileDocumentManager.getInstance().getDocument(file.getViewProvider().virtualFile)

  companion object {
    @JvmStatic
    fun getInstance(project: Project): PsiDocumentManager = PsiDocumentManager(project)
  }
}
