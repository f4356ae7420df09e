// Stand-in for the IDE platform's EditorEventMulticaster: tells its listeners of every document's changes, every editor's caret
// moves and focus changes.
package com.intellij.openapi.editor.event

import com.intellij.openapi.Disposable
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.ex.EditorEventMulticasterEx
import com.intellij.openapi.editor.ex.FocusChangeListener
import java.util.concurrent.CopyOnWriteArrayList

/**
 * This stub ignores parentDisposable in each add method, so listeners stay for good, unlike the
 * platform, which removes them on disposal.
 */
class EditorEventMulticaster : EditorEventMulticasterEx {
  private val documentListeners = CopyOnWriteArrayList<DocumentListener>()
  private val caretListeners = CopyOnWriteArrayList<CaretListener>()
  private val focusListeners = CopyOnWriteArrayList<FocusChangeListener>()

  fun addDocumentListener(listener: DocumentListener, parentDisposable: Disposable) {
    documentListeners.add(listener)
  }

  fun addCaretListener(listener: CaretListener, parentDisposable: Disposable) {
    caretListeners.add(listener)
  }

  override fun addFocusChangeListener(listener: FocusChangeListener, parentDisposable: Disposable) {
    focusListeners.add(listener)
  }

  internal fun documentChanged(event: DocumentEvent) = documentListeners.forEach { it.documentChanged(event) }

  internal fun caretPositionChanged(event: CaretEvent) = caretListeners.forEach { it.caretPositionChanged(event) }

  internal fun focusGained(editor: Editor) = focusListeners.forEach { it.focusGained(editor) }
}
