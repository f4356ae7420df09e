// Stand-in for the IDE platform's EditorFactory: makes documents, makes and releases editors, telling its listeners, and multicasts
// document, caret and focus events (a new editor takes the focus).
package com.intellij.openapi.editor

import com.intellij.openapi.Disposable
import com.intellij.openapi.editor.event.EditorEventMulticaster
import com.intellij.openapi.editor.event.EditorFactoryEvent
import com.intellij.openapi.editor.event.EditorFactoryListener
import com.intellij.openapi.editor.impl.DocumentImpl
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.project.Project
import java.util.concurrent.CopyOnWriteArrayList
import java.util.stream.Stream

class EditorFactory private constructor() {
  private val editors = CopyOnWriteArrayList<Editor>()
  private val listeners = CopyOnWriteArrayList<EditorFactoryListener>()
  val eventMulticaster: EditorEventMulticaster = EditorEventMulticaster()

  val allEditors: Array<Editor> get() = editors.toTypedArray()

  fun editors(document: Document): Stream<Editor> = editors.stream().filter { it.document === document }

  fun getEditors(document: Document, project: Project?): Array<Editor> =
    editors.filter { it.document === document && (project == null || it.project == project) }.toTypedArray()

  fun createDocument(text: CharSequence): Document = DocumentImpl(text)

  fun createEditor(document: Document, project: Project?): Editor = createEditor(document, project, false)

  /**
   * This stub ignores fileType, unlike the platform, which sets up the new editor's highlighter
   * from it.
   */
  fun createEditor(document: Document, project: Project?, fileType: FileType, isViewer: Boolean): Editor = createEditor(document, project, isViewer)

  private fun createEditor(document: Document, project: Project?, isViewer: Boolean): Editor {
    val editor = EditorImpl(document, project, isViewer)
    editors.add(editor)
    listeners.forEach { it.editorCreated(EditorFactoryEvent(this, editor)) }
    // a new editor takes the focus
    eventMulticaster.focusGained(editor)
    return editor
  }

  fun releaseEditor(editor: Editor) {
    (editor as? EditorImpl)?.release()
    if (editors.remove(editor)) listeners.forEach { it.editorReleased(EditorFactoryEvent(this, editor)) }
  }

  /**
   * This stub ignores parentDisposable, so the listener is never removed, unlike the platform,
   * which drops it when parentDisposable is disposed.
   */
  fun addEditorFactoryListener(listener: EditorFactoryListener, parentDisposable: Disposable) {
    listeners.add(listener)
  }

  companion object {
    private val instance = EditorFactory()

    @JvmStatic
    fun getInstance(): EditorFactory = instance
  }
}
