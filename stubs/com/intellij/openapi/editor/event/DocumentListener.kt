// Stand-in for the IDE platform's DocumentListener.
package com.intellij.openapi.editor.event

interface DocumentListener {
  fun documentChanged(event: DocumentEvent) {}
}
