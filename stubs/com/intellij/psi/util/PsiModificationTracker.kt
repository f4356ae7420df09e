// Stand-in for the IDE platform's PsiModificationTracker: the count of the changes of a project's PSI; MODIFICATION_COUNT counts the
// changes of the documents (each change is one).
package com.intellij.psi.util

import com.intellij.openapi.Disposable
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.ModificationTracker
import com.intellij.openapi.util.SimpleModificationTracker
import com.intellij.psi.PsiManager

interface PsiModificationTracker : ModificationTracker {
  companion object {
    @JvmField
    val MODIFICATION_COUNT: ModificationTracker = SimpleModificationTracker().also { tracker ->
      EditorFactory.getInstance().eventMulticaster.addDocumentListener(object : DocumentListener {
        override fun documentChanged(event: DocumentEvent) = tracker.incModificationCount()
      }, Disposable {})
    }

    @JvmStatic
    fun getInstance(project: Project): PsiModificationTracker = PsiManager.getInstance(project).modificationTracker
  }
}
