// Stand-in for the IDE platform's Document: the editable text of a file; each change is told to the document's own listeners and
// to those of EditorFactory's multicaster.
package com.intellij.openapi.editor

import com.intellij.openapi.Disposable
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.util.UserDataHolder

interface Document : UserDataHolder {
  val text: String
  val immutableCharSequence: CharSequence get() = text
  val charsSequence: CharSequence get() = text
  val textLength: Int get() = text.length
  val modificationStamp: Long
  val lineCount: Int
  /** Set while a batch of changes is made. */
  var isInBulkUpdate: Boolean

  fun getLineNumber(offset: Int): Int
  fun getLineStartOffset(line: Int): Int
  fun getLineEndOffset(line: Int): Int = text.indexOf('\n', getLineStartOffset(line)).let { if (it < 0) textLength else it }
  fun replaceString(startOffset: Int, endOffset: Int, s: CharSequence)
  fun insertString(offset: Int, s: CharSequence) = replaceString(offset, offset, s)
  fun deleteString(startOffset: Int, endOffset: Int) = replaceString(startOffset, endOffset, "")
  fun setText(text: CharSequence) = replaceString(0, textLength, text)
  fun addDocumentListener(listener: DocumentListener)
  fun addDocumentListener(listener: DocumentListener, parentDisposable: Disposable)
}
