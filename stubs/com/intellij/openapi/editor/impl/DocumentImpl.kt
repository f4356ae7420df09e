// Stand-in for the IDE platform's DocumentImpl: a document over a string.
package com.intellij.openapi.editor.impl

import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.editor.event.DocumentEvent

class DocumentImpl(text: CharSequence) : Document {
  @Volatile
  override var text: String = text.toString()
    private set
  @Volatile
  override var modificationStamp: Long = 0
    private set
  override val lineCount: Int get() = if (text.isEmpty()) 0 else text.count { it == '\n' } + if (text.endsWith('\n')) 0 else 1

  override fun getLineNumber(offset: Int): Int = text.substring(0, offset).count { it == '\n' }

  override fun getLineStartOffset(line: Int): Int {
    var offset = 0
    repeat(line) { offset = text.indexOf('\n', offset) + 1 }
    return offset
  }

  override fun replaceString(startOffset: Int, endOffset: Int, s: CharSequence) {
    val old = text.substring(startOffset, endOffset)
    text = text.substring(0, startOffset) + s + text.substring(endOffset)
    modificationStamp++
    EditorFactory.getInstance().eventMulticaster.documentChanged(DocumentEvent(this, startOffset, old, s))
  }
}
