// Stand-in for the IDE platform's DocumentEvent: oldFragment at offset of the document was replaced by newFragment.
package com.intellij.openapi.editor.event

import com.intellij.openapi.editor.Document

class DocumentEvent(val document: Document, val offset: Int, val oldFragment: CharSequence, val newFragment: CharSequence) {
  val oldLength: Int get() = oldFragment.length
}
