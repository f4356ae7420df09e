// Stand-in for the IDE platform's PsiDocumentManager: the document of a PSI file (its file's) and the PSI file of a document; the PSI
// is not kept in step with documents.
package com.intellij.psi

import com.intellij.openapi.editor.Document
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project

class PsiDocumentManager private constructor(private val project: Project) {
  fun getDocument(file: PsiFile): Document? = FileDocumentManager.getInstance().getDocument(file.getViewProvider().virtualFile)

  /** The host's PSI is made from the file on first use and not kept in step with document changes: there is nothing to commit. */
  fun commitDocument(document: Document) {}

  /**
   * Always true here; the platform gives false while changes are uncommitted.
   */
  fun isCommitted(document: Document): Boolean = true

  fun getPsiFile(document: Document): PsiFile? = FileDocumentManager.getInstance().getFile(document)?.let { PsiManager.getInstance(project).findFile(it) }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): PsiDocumentManager = PsiDocumentManager(project)
  }
}
