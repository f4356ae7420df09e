// Stand-in for the IDE platform's PsiModificationTracker: counts the changes of the PSI (of the documents: each change is one).
package com.intellij.psi.util

import com.intellij.openapi.Disposable
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.util.ModificationTracker
import com.intellij.openapi.util.SimpleModificationTracker

object PsiModificationTracker {
  @JvmField
  val MODIFICATION_COUNT: ModificationTracker = SimpleModificationTracker().also { tracker ->
    EditorFactory.getInstance().eventMulticaster.addDocumentListener(object : DocumentListener {
      override fun documentChanged(event: DocumentEvent) = tracker.incModificationCount()
    }, Disposable {})
  }
}
