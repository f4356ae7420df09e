// Stand-in for the IDE platform's DocumentImpl: a document over a string, with its listeners.
package com.intellij.openapi.editor.impl

import com.intellij.openapi.Disposable
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.util.Disposer
import java.util.concurrent.CopyOnWriteArrayList
import com.intellij.openapi.util.UserDataHolderBase

class DocumentImpl(text: CharSequence) : UserDataHolderBase(), Document {
  @Volatile
  override var text: String = text.toString()
    private set
  @Volatile
  override var modificationStamp: Long = 0
    private set
  private val listeners = CopyOnWriteArrayList<DocumentListener>()
  @Volatile
  override var isInBulkUpdate: Boolean = false
  override val lineCount: Int get() = if (text.isEmpty()) 0 else text.count { it == '\n' } + if (text.endsWith('\n')) 0 else 1

  override fun getLineNumber(offset: Int): Int = text.substring(0, offset).count { it == '\n' }

  override fun getLineStartOffset(line: Int): Int {
    var offset = 0
    repeat(line) { offset = text.indexOf('\n', offset) + 1 }
    return offset
  }

  /**
   * Unlike the platform's DocumentImpl, this stub asks for no write action and sends listeners no
   * beforeDocumentChange, only documentChanged after the text is replaced.
   */
  override fun replaceString(startOffset: Int, endOffset: Int, s: CharSequence) {
    val old = text.substring(startOffset, endOffset)
    text = text.substring(0, startOffset) + s + text.substring(endOffset)
    modificationStamp++
    val event = DocumentEvent(this, startOffset, old, s)
    listeners.forEach { it.documentChanged(event) }
    EditorFactory.getInstance().eventMulticaster.documentChanged(event)
  }

  override fun addDocumentListener(listener: DocumentListener) {
    listeners.add(listener)
  }

  override fun addDocumentListener(listener: DocumentListener, parentDisposable: Disposable) {
    listeners.add(listener)
    Disposer.register(parentDisposable) { listeners.remove(listener) }
  }
}
