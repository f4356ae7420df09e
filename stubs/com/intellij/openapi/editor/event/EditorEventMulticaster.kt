// Stand-in for the IDE platform's EditorEventMulticaster: tells its listeners of every document's changes.
package com.intellij.openapi.editor.event

import com.intellij.openapi.Disposable
import java.util.concurrent.CopyOnWriteArrayList

class EditorEventMulticaster {
  private val documentListeners = CopyOnWriteArrayList<DocumentListener>()

  fun addDocumentListener(listener: DocumentListener, parentDisposable: Disposable) {
    documentListeners.add(listener)
  }

  internal fun documentChanged(event: DocumentEvent) = documentListeners.forEach { it.documentChanged(event) }
}
